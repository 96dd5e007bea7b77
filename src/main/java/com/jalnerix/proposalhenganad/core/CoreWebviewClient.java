package com.jalnerix.proposalhenganad.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * Shows the splash until the first page has loaded, and the error image in place of the page
 * when a page fails to load.
 */
public class CoreWebviewClient extends WebViewClient {
	private final ImageView splashscreen;
	private final ImageView errorscreen;
	private final CoreWebview webView;
	private boolean error;

	public CoreWebviewClient(CoreActivity activity, CoreWebview webView, Handler handler,
			ImageView splashscreen, ImageView errorscreen) {
		this.webView = webView;
		this.splashscreen = splashscreen;
		this.errorscreen = errorscreen;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		error = false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		error = true;
		webView.setVisibility(View.GONE);
		errorscreen.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		splashscreen.setVisibility(View.GONE);
		if (!error) {
			errorscreen.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}
}
