/*
 * The bridge object that CoreWebview exposes to page JavaScript as "Androidhars". Each exec
 * overload passes its call to CorePluginManager.exec, using empty strings for a missing callbackId
 * or missing arguments. The four-argument form returns the arguments it was given; the shorter
 * forms return an empty string.
 */
package com.jalnerix.proposalhenganad.core;

import android.webkit.JavascriptInterface;

public class CoreJsApi {
	/**
	 * 插件管理类
	 */
	private CorePluginManager pluginManager;
	private CoreActivity ca;

	public CoreJsApi(CorePluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	
	@JavascriptInterface
	public String exec(String service, String action, String callbackId,
			String arguments) {
		this.pluginManager.exec(service, action, callbackId, arguments);

		return arguments;
	}
	@JavascriptInterface
	public String exec(String service, String action, String callbackId) {
		this.pluginManager.exec(service, action, callbackId, "");

		return "";
	}
	@JavascriptInterface
	public String exec(String service, String action) {
		this.pluginManager.exec(service, action, "", "");

		return "";

	}
}
