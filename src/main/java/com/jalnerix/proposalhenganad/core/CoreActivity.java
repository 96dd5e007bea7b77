/*
 * Builds the app's single screen: a web view, a splash image and an error image. The screen is
 * built on the first call to loadUrl or clearCache, which runs init(). init() gets the web view
 * and its client from overridable factory methods and hands the web view to the application
 * object. The error image reloads the configured "URL" property when tapped. The back key needs
 * two presses within two seconds to close the screen.
 */
package com.jalnerix.proposalhenganad.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnerix.proposalhenganad.R;
import com.jalnerix.proposalhenganad.core.proxy.IProxy;
import com.jalnerix.proposalhenganad.core.proxy.ProxyManager;
import com.jalnerix.proposalhenganad.core.utils.LayoutUtils;
import com.jalnerix.proposalhenganad.core.utils.PropUtils;
import com.jalnerix.proposalhenganad.html.util.AppUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main Activity of the core. It hosts the core web view, a splash view and an
 * error view that reloads the configured URL when clicked.
 */
public class CoreActivity extends Activity implements CoreActivityInterface, OnClickListener {

	/**
	 * Stays null until init() runs; loadUrl and clearCache check for that null to decide whether
	 * the screen must be built first.
	 */
	protected CoreWebview coreWebview;
	/**
	 * Splash image found in the main_activity layout and passed to the web view client.
	 */
	protected ImageView view;
	/**
	 * Error image built by LayoutUtils with this Activity as its click listener; onClick matches
	 * taps by comparing the view against this field.
	 */
	protected ImageView viewerror;
	@Override
	public Activity getActivity() {
		return this;
	}
	/**
	 * Thread pool for all core work, including plugin and core methods.
	 * 创建一个可以根据需要创建新线程的线程池
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Passed to the web view client; its switch has only a default branch, so messages sent to it
	 * cause no action here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	};

	@Override
	public void startIntent(  Intent intent){
		this.startActivity(intent);
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return this.threadPool;
	}
	
	@Override
	public void startActivityForResult(CorePlugin command, Intent intent,
			int requestCode) {
		// The CorePlugin argument is not used; only the intent and request code reach the
		// framework method.
		super.startActivityForResult(intent, requestCode);
		
	}
	
	
	/**
	 * Order matters: setContentView must come before findViewById, and the web view must exist
	 * before the client that takes it is made. The application context is cast to AppUtils, so the
	 * app's Application class must be AppUtils or this throws ClassCastException.
	 */
	public void init() {
		setContentView(R.layout.main_activity);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		view=(ImageView)findViewById(R.id.splash_view);
		viewerror = LayoutUtils.getviewerror(this);
		viewerror.setOnClickListener(this);
		coreWebview = this.makeWebView();
		layout.addView(coreWebview);
		// Added after the web view, so the error image follows it inside the same layout.
		layout.addView(viewerror);
		CoreWebviewClient coreWebviewClient=this.makeWebViewClient(coreWebview,view,viewerror,
				handler);
		this.initview(coreWebview,coreWebviewClient);
		/**
		 * 把 WebView 交给 Application 保存
		 */
		AppUtils appUtils = (AppUtils) getApplicationContext();
		// Lets other code reach this same WebView instance through the application object.
		appUtils.setCoreWebview(coreWebview);
		setContentView(layout);
	}
	
	public void loadUrl(String url) {
		if (this.coreWebview == null) {
			 this.init();
		}
		this.coreWebview.loadUrl(url);
	}
	/**
	 * The plain WebChromeClient handles browser UI events. Fill-parent size with weight 1.0 lets
	 * the web view take the layout's free space.
	 */
	@SuppressLint("NewApi")
	private void initview(CoreWebview webView,CoreWebviewClient  coreWebviewClient) {
		webView.setWebViewClient(coreWebviewClient);  
		webView.setWebChromeClient(new WebChromeClient());  
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(  
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);  
        webView.setLayoutParams(layoutParams);  

	}
	
	public void clearCache() {
		if (this.coreWebview == null) {
			this.init();
		}
		this.coreWebview.clearCache(true);
	}
	/**
	 * Factory hooks that init() calls, so a subclass can supply its own web view or client.
	 */
	protected CoreWebview makeWebView() {
		return new CoreWebview(this);
	}

	protected CoreWebviewClient makeWebViewClient(CoreWebview webView,ImageView splashscreen,ImageView errorscreen,
			Handler handler) {
		return new CoreWebviewClient(this, webView,handler,splashscreen,errorscreen);
	}
	/**
	 * 获得最新的代理，并把它传到页面上去。
	 * 
	 * @param webView
	 */
	private void injectProxy(CoreWebview webView) {
		
		// Each proxy from the ProxyManager singleton is exposed to page JavaScript under the name
		// its getName() returns.
		ProxyManager proxyManager = ProxyManager.getInstance();
		List<IProxy> ps = proxyManager.getAll();
		int size = ps.size();

		for (int i = 0; i < size; i++) {
			IProxy p = ps.get(i);
			String name = p.getName();
			webView.addJavascriptInterface(p, name);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		if (v.equals(viewerror)){
			// The reload goes through CoreWebview.loadUrl, so the launch-intent "url" extra can
			// replace this URL there.
			String  URL=PropUtils.getProperties(this).getProperty("URL", "");	 
			this.coreWebview.loadUrl(URL);
		}
		
	}

	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long oldTime = 0;
	/**
	 * 两秒内连续按返回键退出应用
	 * 
	 * @param keyCode
	 * @param event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// Example: a press at 10000 ms shows the toast and sets oldTime to 10000. A press at
			// 11500 gives 1500 < 2000 and finishes the Activity. A press at 12500 instead shows
			// the toast again. The back key always returns true, so the default back handling
			// never runs.
			if (currentTime - oldTime < 2000) {
				this.finish();
			} else {
				Toast.makeText(this, "再次点击退出应用程序", Toast.LENGTH_SHORT).show();
				oldTime = currentTime;
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
}
