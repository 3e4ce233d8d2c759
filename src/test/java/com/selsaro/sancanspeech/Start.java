/*
 * Runs the app as an interactive session. main runs the single test through JUnitCore, so
 * Robolectric sets up Android and the process exit code says whether the run passed. The test
 * keeps the started MainActivity and its WebView in fields. It routes each input line to the
 * speech stub, the camera stub or, by reflection, the bridge object. report() runs after startup
 * and after every line; it compares the last URL, the toast count and the dialog count with what
 * it kept from the previous call, so it prints only what is new, and it acts as the host for any
 * activity started for a result.
 */
package com.selsaro.sancanspeech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import com.iflytek.cloud.SpeechRecognizer;
import com.zbar.lib.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * Starts the app under Robolectric as a launcher would (README). Each line of standard input is one
 * call to the lingdian bridge, a JSON array: ["addMenu", "$menu = 宫保鸡丁;"]; "say SENTENCE" is
 * what the microphone hears and "picture FILE.png" what the camera sees. After each line it prints
 * the javascript: URLs loaded, the toasts, the dialogs and the activities the app asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// Going through JUnitCore rather than calling run() directly lets RobolectricTestRunner
		// build the Android environment first; a failure prints its stack trace to standard error
		// and the exit status becomes 1.
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * activity is the one whose started-activity queue report() drains; web is the WebView the app
	 * exposes as MainActivity.webView.
	 */
	MainActivity activity;
	WebView web;
	String lastUrl;
	/**
	 * What report() has already printed. The shown toast and dialog counts only grow, so anything
	 * above these counters is new.
	 */
	int toasts, dialogs;

	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		web = MainActivity.webView;
		// The shadow WebView loads no page, so the client's load callbacks are fired by hand here;
		// the app's page-loaded work then runs before the first report.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		report();
		// The object the app registered under the name lingdian with addJavascriptInterface;
		// call() finds its methods by reflection.
		Object bridge = shadowOf(web).getJavascriptInterface("lingdian");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// Reads until end of input. A line with none of the three prefixes, such as an empty one,
		// still triggers a report, which picks up anything background work did meanwhile.
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("say ")) {
				SpeechRecognizer.say(line.substring(4));
			} else if (line.startsWith("picture ")) {
				// decodeFile gives null for a missing or unreadable file; the stub then has no
				// picture, so the next scan answers RESULT_CANCELED.
				CaptureActivity.showPicture(BitmapFactory.decodeFile(line.substring(8)));
			} else if (line.startsWith("[")) {
				call(bridge, new JSONArray(line));
			}
			report();
		}
		// Ends through the full lifecycle so the app's pause, stop and destroy code runs before
		// the process exits.
		controller.pause().stop().destroy();
	}

	/**
	 * Uses the first public method, inherited ones included, whose name equals element 0 and whose
	 * parameter count equals the remaining elements. For example, ["addMenu", "$menu = 宫保鸡丁;"]
	 * needs an addMenu with one parameter. With two overloads of the same count, which one is
	 * found first is not fixed.
	 */
	void call(Object bridge, JSONArray call) throws Exception {
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(call.getString(0)) && method.getParameterCount() == call.length() - 1) {
				Object[] args = new Object[call.length() - 1];
				for (int i = 0; i < args.length; i++) {
					Object arg = call.get(i + 1);
					Class<?> type = method.getParameterTypes()[i];
					// JSON null becomes Java null. A long parameter gets getLong, which also
					// accepts a numeric string such as "42". Every other element is passed as
					// org.json parsed it (String, Integer, JSONObject and so on), so a String
					// parameter needs a quoted value.
					args[i] = arg == JSONObject.NULL ? null : type == long.class ? call.getLong(i + 1) : arg;
				}
				// The method runs on this test thread. An exception it throws comes out wrapped in
				// InvocationTargetException, fails the test and ends the whole run.
				Object answer = method.invoke(bridge, args);
				if (method.getReturnType() != void.class) {
					System.out.println("return: " + answer);
				}
				return;
			}
		}
		// Nothing is invoked, and the loop goes on to the next input line.
		System.out.println("no bridge method " + call);
	}

	/** prints what the app did, once its main thread has nothing left to do */
	void report() throws Exception {
		// A fixed wait; background work that takes longer than 200 ms shows up in a later report.
		Thread.sleep(200); // the printer and download threads
		PageTest.idle();
		// each load is a new String, so a repeated call shows again
		if (shadowOf(web).getLastLoadedUrl() != lastUrl) {
			lastUrl = shadowOf(web).getLastLoadedUrl();
			System.out.println("url: " + lastUrl);
		}
		// Only the latest toast text is printed. If two toasts came since the last report, the
		// first is skipped, but the counter still catches up with both.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Walks the shown dialogs in order from the first one not yet printed, so each is printed
		// exactly once; any dialog that is not an AlertDialog is printed as "loading".
		for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
			System.out.println("dialog: " + (dialog instanceof AlertDialog
					? shadowOf((AlertDialog) dialog).getMessage() : "loading"));
		}
		// Empties the queue of activities the app started, printing each one. An implicit intent,
		// such as one aimed only at a package, has no component and is only printed, as is a start
		// that was not for a result (a negative request code).
		for (ShadowActivity.IntentForResult started; (started = shadowOf(activity)
				.getNextStartedActivityForResult()) != null;) {
			System.out.println("activity: " + started.intent);
			if (started.requestCode >= 0 && started.intent.getComponent() != null) {
				// the host runs the activity started for a result and hands the result back
				Activity asked = Robolectric.buildActivity(Class.forName(started.intent.getComponent()
						.getClassName()).asSubclass(Activity.class), started.intent).setup().get();
				// The child built above has already run its onCreate; for example, the scan stub
				// sets RESULT_OK with scan_result and finishes there. That result code and intent
				// go to the app's onActivityResult.
				shadowOf(activity).receiveResult(started.intent, shadowOf(asked).getResultCode(),
						shadowOf(asked).getResultIntent());
				// Prints what the app did with the result and drains any activities that handling
				// started in turn.
				report();
			}
		}
	}
}
