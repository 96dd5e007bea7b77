package com.jalnerix.proposalhenganad.core;

import org.json.JSONException;

/**
 * A native service that the page reaches through CoreJsApi.exec under its registered name.
 */
public abstract class CorePlugin {
	protected CoreWebview webview;

	public void initialize(CoreActivityInterface core, CoreWebview webview) {
		this.webview = webview;
	}

	public abstract boolean execute(String action, String callbackid, String rawArgs)
			throws JSONException;
}
