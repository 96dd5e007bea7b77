/*
 * A WebView that sets itself up when constructed: storage, cache, JavaScript and zoom settings. It
 * also creates a CorePluginManager and exposes it to pages through CoreJsApi as "Androidhars".
 * loadUrl sends about:blank and javascript: URLs straight to the WebView. Any other URL goes
 * through loadUrlIntoView, which first re-initialises the plugins and then loads on the UI thread.
 * If the launching Intent carries a "url" extra with the same scheme and authority as the request,
 * that extra is loaded instead.
 */
package com.jalnerix.proposalhenganad.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.Locale;

@SuppressLint("NewApi")
public class CoreWebview extends WebView {
	/**
	 * 日志TAG
	 */
	public static final String TAG = "CoreWebview";
	/**
	 * Activity抽象接口，用来操作Activity。
	 */
	private CoreActivityInterface core;
	/**
	 * JsApi加载类
	 */
	private CoreJsApi coreJsApi;
	/**
	 * 插件管理类
	 */
	private CorePluginManager pluginManager;
	static final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER =
			new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT,
					Gravity.CENTER);

	@SuppressLint("NewApi")
	public CoreWebview(Context context) {
		/**
		 * 初始化父类
		 */
		super(context);

		/**
		 * 如果当前的Context实现了Activity抽象接口，就引用它。
		 */
		if (CoreActivityInterface.class.isInstance(context)) {
			this.core = (CoreActivityInterface)context;
		} else {
			Log.d(CoreWebview.TAG, "你的 Activity 没有实现 CoreActivityInterface 去工作");
		}
		
		/**
		 * 自己的配置
		 */
		this.setup();
	}
	
	/**
	 * 自己的配置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setup() {
		
        // A scale of 0 leaves the initial zoom to the WebView default.
        this.setInitialScale(0);
        this.setVerticalScrollBarEnabled(false);

        this.requestFocusFromTouch();

        WebSettings settings = this.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setCacheMode( WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        /**
         * 缓存和数据库
         */
        String databasePath = core.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabaseEnabled(true);
        // The database path and the app cache path below both use the app's private "database"
        // directory.
        settings.setDatabasePath(databasePath);
        /**
         * AppCache 是 HTML5 中新引入的一个缓存机制
         */
        String  pathToCache= core.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        settings.setAppCachePath(pathToCache);
        settings.setAppCacheEnabled(true);
        
        /**
         * 其他的设置
         */
	    settings.setDefaultTextEncodingName("UTF-8");
	    settings.setSaveFormData(false);
	    settings.setSavePassword(false);

	    try {
	        // setNavDump is looked up by reflection and called only on HTC devices older than
	        // Honeycomb. If the lookup or call throws, the exception is logged and setup
	        // continues.
	        Method setNavDumpMethod =  WebSettings.class.getMethod("setNavDump", new Class[] { Boolean.TYPE });

	        String manufacturer = android.os.Build.MANUFACTURER;

	        Log.d(TAG, "WebView is running on device made by: " + manufacturer);
	        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.MANUFACTURER.contains("HTC")) {
	            setNavDumpMethod.invoke(settings, true);
			}
	    } catch (Exception e) {
	    	Log.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
	    }
	    
	    /**
	     * Save form data & passwords
	     */
	    settings.setSaveFormData(false);
	    settings.setSavePassword(false);

	    /**
	     * No universal access from file URLs: a file page could read any origin and call the bridge
	     */
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	    	// Level16Apis holds the API 16 call in its own class, so that call is reached only
	    	// after this SDK check.
	    	Level16Apis.disableUniversalAccess(settings);
		}

	    /**
	     * Set the app cache size
	     */
	    settings.setAppCacheMaxSize(50 * 1024 * 1024);//50M

	    /**
	     * Let JavaScript open windows
	     */
	    settings.setJavaScriptCanOpenWindowsAutomatically(true);

	    /**
	     * Enable JavaScript
	     */
	    settings.setJavaScriptEnabled(true);

	    /**
	     * Turn on pinch to zoom
	     */
	    settings.setSupportZoom(true);
		/**
		 * 启用内置缩放
		 */
		settings.setBuiltInZoomControls(true);

	    /**
	     * setLoadWithOverviewMode和setUseWideViewPort方法设置webview在加载网页时，自适应屏幕大小
	     */
	    settings.setUseWideViewPort(true);
	    settings.setLoadWithOverviewMode(true);
		// Hides the on-screen zoom buttons while pinch zoom stays on.
		settings.setDisplayZoomControls(false);
		/**
		 * 初始化插件管理
		 */
		this.pluginManager = new CorePluginManager(this, this.core);
		this.coreJsApi = new CoreJsApi(this.pluginManager);

       this.addJavascriptInterface(this.coreJsApi, "Androidhars");

	}
	
	/**
	 * 读取当前UA，不做修改
	 */
	private void updateUserAgentString() {
		this.getSettings().getUserAgentString();
	}
	

	/**
	 * 加载页面
	 */
	@Override
	public void loadUrl(String url) {
		// url must not be null, since equals is called on it.
		if (url.equals("about:blank") || url.startsWith("javascript:"))
		{
			this.loadUrlNow(url);
		}
		else
		{
			String initUrl = this.getProperty("url", null);
			// Another app may start the screen with a url extra, so it is loaded only when it is on
			// the site of the page asked for.
			if (initUrl == null || !isSameSite(initUrl, url))
			{
				this.loadUrlIntoView(url);
			}
			else
			{
				this.loadUrlIntoView(initUrl);
			}
		}
	}
	
	private static boolean isSameSite(String a, String b) {
		// The comparison is exact and case-sensitive on scheme and authority, which covers user
		// info, host and port. TextUtils.equals counts two nulls as equal, so two URLs that both
		// lack a scheme and authority match.
		Uri x = Uri.parse(a), y = Uri.parse(b);
		return TextUtils.equals(x.getScheme(), y.getScheme()) && TextUtils.equals(x.getAuthority(), y.getAuthority());
	}

	/**
	 * 把URL加载到一个页面
	 * @param url
	 */
	public void loadUrlIntoView(final String url)
	{
		this.loadUrlIntoView(url, true);
	}
	
	/**
	 * 把URL加载到一个页面
	 * @param url 
	 * @param recreatePlugins 重新实例化插件
	 */
	public void loadUrlIntoView(final String url, boolean recreatePlugins)
	{
		/**
		 * 初始化插件
		 */
		if (recreatePlugins) {
			// Plugins are re-initialised on the calling thread before the load is queued.
			this.pluginManager.init();
		}

		/**
		 * 运行在主线程上
		 */
		this.core.getActivity().runOnUiThread(new Runnable() {
			// runOnUiThread runs the load at once on the UI thread, or posts it there from any
			// other thread.
			public void run() {
				loadUrlNow(url);
			}
		});
	}

	/**
	 * 真正加载
	 * @param url
	 */
	void loadUrlNow(String url) {
		// Calls the WebView method directly so the URL is not routed through the overridden
		// loadUrl again.
		super.loadUrl(url);
	}
	
	/**
	 * 从启动Intent的extras中获取参数，如果没有取defaultValue。
	 * @param name
	 * @param defaultValue
	 * @return extras中的值或defaultValue
	 */
	public String getProperty(String name, String defaultValue)
	{
		Bundle bundle = this.core.getActivity().getIntent().getExtras();
		if (bundle == null) {
			return defaultValue;
		}

		// The key is lowercased with the default locale, so an extra is found only under a
		// lowercase key. A non-string value is returned through toString().
		Object p = bundle.get(name.toLowerCase(Locale.getDefault()));
		if (p == null) {
			return defaultValue;
		}
		return p.toString();
	}
	/**
	 * Support functions only supported by API 16 and newer
	 */
	@TargetApi(16)
	private static class Level16Apis
	{
		static void disableUniversalAccess(WebSettings settings)
		{
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}

}
