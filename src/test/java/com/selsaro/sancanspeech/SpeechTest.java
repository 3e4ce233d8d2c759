/*
 * Tests voice ordering through the bridge. addMenu builds a grammar from a menu rule,
 * startVoiceOrdering listens with that grammar, and the recognized text, or an empty string,
 * reaches the page through getVoiceOrderingInfo. Each test checks the page's last javascript: URL
 * to see which callback, if any, the activity made.
 */
package com.selsaro.sancanspeech;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import com.iflytek.cloud.SpeechRecognizer;
import com.selsaro.speech.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest extends PageTest {

	/**
	 * A grammar rule listing three dishes as alternatives.
	 */
	static final String MENU = "$menu = 宫保鸡丁 | 鱼香肉丝 | 麻婆豆腐;";
	static final String NOTHING = "javascript:appback.getVoiceOrderingInfo('')";

	@Test
	public void addMenuBuildsGrammarAndAnEmptyMenuFails() {
		js.addMenu("");
		// An empty menu reports false and a valid one reports true. The built grammar's id is then
		// stored in the shared preferences named after the package.
		assertEquals("javascript:appback.getUpdateAbnfInfo('false')", lastUrl());
		js.addMenu(MENU);
		assertEquals("javascript:appback.getUpdateAbnfInfo('true')", lastUrl());
		assertNotNull(activity.getSharedPreferences(activity.getPackageName(), 0)
				.getString("grammarsancan_abnf_id", null));
	}

	@Test
	public void orderingGivesTheDishesSaidOrNothing() {
		js.startVoiceOrdering();
		// Ordering before any menu is uploaded shows a hint and reports the grammar as not ready.
		assertEquals("你还没有上传菜单，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:appback.getUpdateAbnfInfo('false')", lastUrl());

		js.addMenu(MENU);
		idle();
		js.startVoiceOrdering();
		SpeechRecognizer.say("宫保鸡丁 和 麻婆豆腐");
		// Speech naming two dishes comes back as the recognized words joined without the spoken
		// spaces.
		assertEquals("javascript:appback.getVoiceOrderingInfo('宫保鸡丁和麻婆豆腐')", lastUrl());
		js.startVoiceOrdering();
		SpeechRecognizer.say("来一瓶可乐");
		// Speech outside the grammar sends an empty string to the page.
		assertEquals(NOTHING, lastUrl());
	}

	@Test
	public void stopEndsListening() {
		js.addMenu(MENU);
		idle();
		js.startVoiceOrdering();
		js.stopVoiceOrdering();
		assertEquals("录音结束", ShadowToast.getTextOfLatestToast());
		SpeechRecognizer.say("鱼香肉丝");
		// After a stop, later speech is ignored, so the last URL is still the addMenu reply.
		assertEquals("javascript:appback.getUpdateAbnfInfo('true')", lastUrl());
	}

	@Test
	public void headsetKeyDownStartsListeningAndKeyUpDoesNot() {
		js.addMenu(MENU);
		idle();
		// Key-up is ignored, as the unchanged last URL shows. Key-down of the headset hook or the
		// media play key starts listening.
		mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
		SpeechRecognizer.say("鱼香肉丝");
		assertEquals("javascript:appback.getUpdateAbnfInfo('true')", lastUrl());
		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		SpeechRecognizer.say("鱼香肉丝");
		assertEquals("javascript:appback.getVoiceOrderingInfo('鱼香肉丝')", lastUrl());
		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
		SpeechRecognizer.say("麻婆豆腐");
		assertEquals("javascript:appback.getVoiceOrderingInfo('麻婆豆腐')", lastUrl());
	}

	@Test
	public void unreadableResultGivesNoText() {
		// JSON without a ws array gives an empty string rather than an exception.
		assertEquals("", JsonParser.parseGrammarResult("{\"sn\":1}"));
	}

	/**
	 * Sends the media-button broadcast with the key event, then runs the main looper so the
	 * receiver acts before any speech is fed in.
	 */
	private void mediaButton(int action, int keyCode) {
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
		idle();
	}
}
