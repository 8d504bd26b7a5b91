/*
 * Wraps one SharedPreferences with a single editor made up front, so puts accumulate until commit
 * writes them all synchronously and reports success. Reads go to the preferences directly, so an
 * uncommitted put is not yet visible; missing keys read as 0 or the empty string.
 */
package com.taobao.statistic.event.storage;

import android.content.SharedPreferences;

/**
 * 引擎的键值存储，基于SharedPreferences；写入在commit时生效
 */
public final class PreferenceEditor {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PreferenceEditor(SharedPreferences preferences) {
        this.preferences = preferences;
        this.editor = preferences.edit();
    }

    public final void putString(String key, String value) {
        editor.putString(key, value);
    }

    public final void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public final int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public final String getString(String key) {
        return preferences.getString(key, "");
    }

    public final boolean commit() {
        return editor.commit();
    }
}
