/*
 * Receives media-button broadcasts and starts speech input in MainActivity when the play key or
 * the headset hook button is pressed. Only ACTION_DOWN triggers it, so the release of the same
 * press does not start speech a second time. The next, previous, play/pause and stop keys, like
 * the hook key, have their key names appended to a local StringBuilder.
 */
package com.selsaro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.selsaro.sancanspeech.MainActivity;

public class ChinaTwo_MBReceiver extends BroadcastReceiver {

	private static String TAG = "China_MBReceiver";

	public ChinaTwo_MBReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Android提供了一个Intent名称String ACTION_MEDIA_BUTTON =
		// "android.intent.action.MEDIA_BUTTON";
		// 表示耳机线控上的按键被单击了，通过这个Intent产生一个媒体键事件。

		String intentAction = intent.getAction();
		// The key code and action checked below all come from this event extra.
		KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		// ①、监听媒体按键广播
		if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			// ②、表达旗按键的状态
			int keyCode = keyEvent.getKeyCode();
			int keyAction = keyEvent.getAction();
			long keyTimeStamp = keyEvent.getEventTime();
			StringBuilder sb = new StringBuilder();

			// ③、监听媒体下一个按键
			if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
				sb.append(KeyEvent.keyCodeToString(keyCode));
			}

			// 添加开启语音识别的快捷键
			if (KeyEvent.KEYCODE_MEDIA_PLAY == keyCode) {
				// Only ACTION_DOWN is checked because a press and its release arrive as separate
				// events.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					MainActivity.startspeak();
				}
			}

			// ④、监听媒体播放或者暂停按键按下
			if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
				sb.append(KeyEvent.keyCodeToString(keyCode));
			}

			// ⑤、监听耳机线控按下
			if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
				sb.append(KeyEvent.keyCodeToString(keyCode));
				// The hook button starts speech the same way as the play key, on the press only.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					MainActivity.startspeak();
				}
			}

			// ⑥、监听媒体上一个按键按下
			if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
				sb.append(KeyEvent.keyCodeToString(keyCode));
			}

			// ⑦、监听媒体停止按键事件
			if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
				sb.append(KeyEvent.keyCodeToString(keyCode));
			}

		}
	}
}
