/*
 * Tests the scan path end to end. The page asks the bridge for a scan, and the scanner activity is
 * started for request code 200 and run against a prepared picture. Its result is then fed back to
 * MainActivity. A decoded QR code reaches the page with its quotes escaped and the callback name
 * attached. A picture without a code gives a toast and no call to the page.
 */
package com.selsaro.sancanspeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends PageTest {

	/** the page asks for a scan; the scanner sees the picture and its answer comes back */
	void scan(Bitmap picture) {
		CaptureActivity.showPicture(picture);
		js.TwodimensionalCodeScan("cb");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(200, request.requestCode);
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
	}

	@Test
	public void scannedTextReachesPageEscaped() throws Exception {
		BitMatrix code = new QRCodeWriter().encode("3号桌'A'", BarcodeFormat.QR_CODE, 200, 200,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Each set cell of the 200×200 matrix becomes a black pixel and every other cell a white
		// one, giving a picture of the encoded text.
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		scan(picture);
		// Single quotes in the text are escaped with a backslash so they cannot end the JavaScript
		// string literal, and the callback name cb comes back as the second argument.
		assertEquals("javascript:appback.setCodeScanValue('3号桌\\'A\\'','cb')", lastUrl());
	}

	@Test
	public void pictureWithoutCodeGivesToastAndNothingToPage() {
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		scan(blank);
		assertEquals("没有扫描出结果", ShadowToast.getTextOfLatestToast());
		// The last loaded URL is still the index page, which shows that no javascript: call was
		// made.
		assertEquals("http://app.example/", lastUrl());
	}
}
