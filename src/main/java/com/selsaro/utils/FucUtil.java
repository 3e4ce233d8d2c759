/*
 * Reads a whole asset file into a string in the given charset. Failures are logged and give an
 * empty string, so callers cannot tell an empty file from a failure.
 */
package com.selsaro.utils;

import android.content.Context;

public class FucUtil {

	/** 读取 assets 中的文件，失败返回 "" */
	public static String readFile(Context context, String file, String code) {
		try {
			return new String(HttpGetUtils.readAll(context.getAssets().open(file)), code);
		} catch (Exception e) {
			Log.e("readFile " + file + ": " + e);
			return "";
		}
	}
}
