/*
 * Passes tag and message straight to android.util.Log at info or error level.
 */
package com.telribex.util;

import android.util.Log;

/**
 * 디버그 로그 출력
 */
public class DebugLogger {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
