/*
 * Robolectric tests of the web shell around MainActivity, driven through the WebView's clients and
 * the bridge set up by PageTest. They cover loading the index page behind a progress dialog, the
 * fallback after a load error, routing links by host and network state, JavaScript dialogs, the
 * file chooser, back-key handling, and the bridge's toast and background checks.
 */
package com.selsaro.sancanspeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PageTest {

	/**
	 * The hint shown when no network is available. It is matched exactly against the toast text.
	 */
	static final String NO_NET = "请连接网络，\"三餐快点\"正常工作需要网络";

	@Test
	public void startLoadsIndexWithBridgeAndDialogClosesWhenPageFinishes() {
		// The launched activity loads the index page, exposes the bridge, and shows a dialog that
		// stays until onPageFinished closes it.
		assertEquals("http://app.example/", shadowOf(web).getLastLoadedUrl());
		assertNotNull(js);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://app.example/");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedLoadWhileOnlineLoadsFallbackPage() {
		// A load error while the network is up switches to the gem fallback page and also closes
		// the loading dialog.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "http://app.example/");
		assertEquals("http://app.example/gem", lastUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void outsideLinksOpenInTheBrowserAndOwnPagesInTheApp() {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link to another host returns true and is opened outside the WebView with ACTION_VIEW.
		// A link on the app's own host returns false, so the WebView loads it itself.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/pay"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://other.example/pay"), view.getData());
		assertFalse(client.shouldOverrideUrlLoading(web, "http://app.example/menu"));
	}

	@Test
	public void offlineIsToldAndLinksAreBlockedButTelOpensDialer() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network and broadcasting a connectivity change puts the activity
		// offline. idle runs the receiver work that is queued on the main looper.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(ShadowToast.showedToast(NO_NET));

		// a link followed offline is not loaded (the same hint, held back for 3 s)
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Offline, even a link on the app's own host returns true, so the WebView does not load
		// it.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://app.example/menu"));

		// tel: links are exempt from the offline block and open the dialer.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:10086"), dial.getData());
	}

	@Test
	public void alertAndConfirmButtonsAnswerThePage() {
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		JsResult.ResultReceiver page = new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		};
		// One alert and two confirms, each with its own result, so every button path is checked on
		// its own object.
		JsResult alerted = new JsResult(page), cancelled = new JsResult(page), confirmed = new JsResult(page);
		chrome.onJsAlert(web, "", "已下单", alerted);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已下单", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		chrome.onJsConfirm(web, "", "确定删除?", cancelled);
		// On the confirm dialog the neutral button cancels and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		chrome.onJsConfirm(web, "", "确定删除?", confirmed);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any answer posted to the main looper reach the JsResult objects before they are
		// checked.
		idle();
		assertTrue(alerted.getResult());
		assertTrue(shadowOf(cancelled).wasCancelled());
		assertTrue(confirmed.getResult());
		assertFalse(shadowOf(confirmed).wasCancelled());
	}

	@Test
	public void fileChooserHandsPickedFileOrNullToPage() throws Exception {
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
		open.setAccessible(true);
		final List<Uri> picked = new ArrayList<Uri>();
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				picked.add(value);
			}
		};
		open.invoke(chrome, callback, "image/*");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri file = Uri.parse("content://media/1");
		// The picked file comes back as the result intent's data Uri.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		open.invoke(chrome, callback, "image/*");
		// A cancelled chooser still answers the callback, with null, so picked ends as [file,
		// null] and the page is not left waiting.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(java.util.Arrays.asList(file, null), picked);
	}

	@Test
	public void backGoesBackInPageThenAsksBeforeExit() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadowOf(web).setCanGoBack(true);
		// With history available, back is consumed and moves the WebView back exactly once.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		shadowOf(web).setCanGoBack(false);
		// With no history, the first press only shows a hint, and an immediate second press
		// finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bridgeShowsToastAndTellsBackground() {
		js.showToast("欢迎");
		assertEquals("欢迎", ShadowToast.getTextOfLatestToast());

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
				activity.getPackageName(), 1, null);
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(Collections.singletonList(app));
		// isBGRun reads the app's process importance: foreground gives false and cached gives
		// true. Changing importance on the same registered object is enough to flip the answer.
		assertFalse(js.isBGRun());
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		assertTrue(js.isBGRun());
	}
}
