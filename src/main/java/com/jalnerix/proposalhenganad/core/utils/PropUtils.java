/*
 * Loads the settings from the raw resource on the first call and returns that same Properties
 * object on every later call, so changes made by one caller are seen by all.
 */
package com.jalnerix.proposalhenganad.core.utils;

import android.content.Context;

import com.jalnerix.proposalhenganad.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from res/raw/realm_properties.
 */
public class PropUtils {
	private static Properties properties;

	public static synchronized Properties getProperties(Context context) {
		if (properties == null) {
			Properties loaded = new Properties();
			try {
				InputStream in = context.getResources().openRawResource(R.raw.realm_properties);
				try {
					loaded.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// A failed read is not cached: the field stays null, and the next call tries
				// again.
				throw new IllegalStateException("cannot read realm_properties", e);
			}
			properties = loaded;
		}
		return properties;
	}
}
