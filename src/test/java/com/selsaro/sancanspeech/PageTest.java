/*
 * Base class for the activity tests. Before each test it takes MainActivity through its full
 * launch lifecycle, then captures the static WebView and the bridge registered as lingdian. Tests
 * call bridge methods as the page would and read back what the activity sent to the page with
 * lastUrl.
 */
package com.selsaro.sancanspeech;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as a launcher would and plays the page's side of the bridge. */
public abstract class PageTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected WebView web;
	protected MainActivity.WebAppInterface js;

	@Before
	public void setUp() {
		startApp();
	}

	protected void startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		web = MainActivity.webView;
		js = (MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("lingdian");
	}

	protected static void idle() {
		// Runs everything queued on the main looper, including work posted by bridge calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the last javascript: URL the page was told to load */
	protected String lastUrl() {
		idle();
		return shadowOf(web).getLastLoadedUrl();
	}
}
