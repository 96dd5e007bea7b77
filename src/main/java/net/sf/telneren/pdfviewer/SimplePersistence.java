/*
 * Wraps one private SharedPreferences file with a single editor made at construction; putString
 * only stages a value, and getString sees it only after commit.
 */
package net.sf.telneren.pdfviewer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the SharedPreferences of the given name.
 */
public class SimplePersistence {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public SimplePersistence(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The same editor is reused, so several puts can share one commit.
        editor = preferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public boolean commit() {
        return editor.commit();
    }
}
