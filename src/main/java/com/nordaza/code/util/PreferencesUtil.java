/*
 * Both methods go through prefs(), which opens the private file app_preferences on the application
 * instance at each call. A key must be read with a default of the same type it was written with.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordaza.code.base.KutingshuoLibrary;

/** App preferences; the stored type follows the class of the value or default (String, Boolean, Integer, Long, Float). */
public class PreferencesUtil {

    private static SharedPreferences prefs() {
        return KutingshuoLibrary.getInstance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreferences(String key, T defValue) {
        SharedPreferences p = prefs();
        Object v;
        // The default picks the getter. putPreferences("n", 3) stores an int, and
        // getPreferences("n", 0) returns 3. getPreferences("n", "") calls getString on that int
        // entry, which SharedPreferences rejects with ClassCastException.
        if (defValue instanceof Boolean) {
            v = p.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            v = p.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            v = p.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            v = p.getFloat(key, (Float) defValue);
        } else {
            // A null default also lands here and returns null for a missing key.
            v = p.getString(key, (String) defValue);
        }
        return (T) v;
    }

    public static void putPreferences(String key, Object value) {
        SharedPreferences.Editor e = prefs().edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double, is stored as its toString text; passing null to
            // putString removes the key.
            e.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background.
        e.apply();
    }
}
