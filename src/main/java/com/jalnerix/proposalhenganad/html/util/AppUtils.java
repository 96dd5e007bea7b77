package com.jalnerix.proposalhenganad.html.util;

import android.app.Application;

import com.jalnerix.proposalhenganad.core.CoreWebview;

/**
 * The Application: holds the main screen's WebView so that the other screens and the service can
 * call the page back.
 */
public class AppUtils extends Application {
	private CoreWebview coreWebview;

	public CoreWebview getCoreWebview() {
		return coreWebview;
	}

	public void setCoreWebview(CoreWebview coreWebview) {
		this.coreWebview = coreWebview;
	}
}
