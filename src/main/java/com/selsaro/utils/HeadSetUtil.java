/*
 * Declares only the callback type for single, double and triple headset presses.
 */
package com.selsaro.utils;

/**
 * 耳机按键：按键广播由 ChinaTwo_MBReceiver 处理，这里只有监听接口。
 */
public class HeadSetUtil {

	public interface OnHeadSetListener {
		void onClick();

		void onDoubleClick();

		void onThreeClick();
	}
}
