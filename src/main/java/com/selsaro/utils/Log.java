/*
 * Sends every debug and error line through android.util.Log under one shared tag.
 */
package com.selsaro.utils;

/**
 * 应用日志：统一标签的 android.util.Log。
 */
public class Log {
	private static final String TAG = "sancanspeech";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
