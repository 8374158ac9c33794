package com.fennera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fennera.sdk.Key;

/**
 * The SDK's stored values, kept in the host app's default SharedPreferences.
 */
public class PreferenceUtil {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Returns "" for a key that was never stored. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/** Returns a negative number until a dim amount is stored. */
	public static float getDimAmount(Context context) {
		String value = getString(context, Key.ENDING_POPPUP_DIM_ALPHA);
		return TextUtils.isEmpty(value) ? -1f : Float.parseFloat(value);
	}
}
