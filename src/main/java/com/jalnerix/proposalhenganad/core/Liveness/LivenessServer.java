/*
 * Posts the LivenessData extra as a form field to the LIVENESS_URL setting. It then calls the page
 * function named by the callFn extra with the reply body, or with the fixed fail object on any
 * HTTP failure. callBack loads that call as a javascript: URL on the application's shared WebView
 * and then stops the service, so each start command ends the service by itself.
 */
package com.jalnerix.proposalhenganad.core.Liveness;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalnerix.proposalhenganad.core.utils.PropUtils;
import com.jalnerix.proposalhenganad.html.util.AppUtils;

import org.apache.http.Header;

/**
 * Sends the page's LivenessData to the liveness server at the LIVENESS_URL setting and passes
 * its reply to the page function named by the "callFn" extra.
 */
public class LivenessServer extends Service {
	/**
	 * Spliced into the call unquoted, so the page receives an object whose result is fail.
	 */
	private static final String FAIL = "{\"result\":\"fail\"}";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String callFn = intent.getStringExtra("callFn");
		String url = PropUtils.getProperties(this).getProperty("LIVENESS_URL", "");
		RequestParams rp = new RequestParams();
		rp.put("LivenessData", intent.getStringExtra("LivenessData"));
		new AsyncHttpClient().post(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				callBack(callFn, new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				callBack(callFn, FAIL);
			}
		});
		// Not sticky: if the process is killed, the system does not restart the service to retry
		// the request.
		return START_NOT_STICKY;
	}

	/**
	 * 在UI线程回调h5（响应处理器运行在创建它的主线程上）
	 */
	private void callBack(String callFn, String result) {
		((AppUtils) getApplicationContext()).getCoreWebview()
				.loadUrl("javascript:" + callFn + "(" + result + ")");
		stopSelf();
	}
}
