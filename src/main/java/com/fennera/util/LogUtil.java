/*
 * Writes debug lines, optionally with a label, and error lines that carry a throwable.
 */
package com.fennera.util;

import android.util.Log;

/**
 * The SDK's log lines, all under one tag.
 */
public class LogUtil {

	private static final String TAG = "FenneraSDK";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(String label, String message) {
		Log.d(TAG, label + " : " + message);
	}

	/**
	 * Error level, with the throwable's stack trace.
	 */
	public static void log(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}
