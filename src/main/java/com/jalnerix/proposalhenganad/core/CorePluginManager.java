/*
 * Builds a map from name to plugin out of the plugin tags of the config XML resource, and sends
 * the page's calls through it. init creates each tag's class by reflection from its value
 * attribute, hands it the activity and WebView, and files it under the name attribute. exec looks
 * the service up and runs execute on the UI thread, so exec finds nothing until init has run.
 */
package com.jalnerix.proposalhenganad.core;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.jalnerix.proposalhenganad.R;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the plugins registered in res/xml/config.xml and runs the page's calls on them, on the
 * UI thread.
 */
public class CorePluginManager {
	private static final String TAG = "CorePluginManager";
	private final CoreWebview webview;
	private final CoreActivityInterface core;
	private final Map<String, CorePlugin> plugins = new HashMap<String, CorePlugin>();

	public CorePluginManager(CoreWebview webview, CoreActivityInterface core) {
		this.webview = webview;
		this.core = core;
	}

	/**
	 * 重新实例化所有插件
	 */
	public void init() {
		// Clearing first lets init run again without keeping old plugins; a repeated name keeps
		// the last tag's plugin.
		plugins.clear();
		XmlResourceParser xml = core.getActivity().getResources().getXml(R.xml.config);
		try {
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					CorePlugin plugin = (CorePlugin) Class.forName(xml.getAttributeValue(null, "value"))
							.newInstance();
					plugin.initialize(core, webview);
					plugins.put(xml.getAttributeValue(null, "name"), plugin);
				}
			}
		} catch (Exception e) {
			// A failing tag ends the whole loop, so later tags are not loaded while earlier ones
			// stay registered.
			Log.e(TAG, "cannot load the plugins of config.xml", e);
		} finally {
			xml.close();
		}
	}

	public void exec(final String service, final String action, final String callbackId,
			final String args) {
		final CorePlugin plugin = plugins.get(service);
		if (plugin == null) {
			Log.e(TAG, "no plugin named " + service);
			return;
		}
		core.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					plugin.execute(action, callbackId, args);
				} catch (JSONException e) {
					Log.e(TAG, service + "." + action + " failed", e);
				}
			}
		});
	}
}
