/*
 * Stand-in for the ZBar scanning library's CaptureActivity (no registry serves it and its native
 * decoder can't load here). It decodes for real with ZXing; the camera is a device, so
 * showPicture(bitmap) is the picture it sees. A code found answers RESULT_OK with "scan_result";
 * a picture with none answers RESULT_CANCELED.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	private static Bitmap picture;

	/** The camera: the picture the next scan sees. */
	public static void showPicture(Bitmap bitmap) {
		picture = bitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		if (picture != null) {
			int width = picture.getWidth(), height = picture.getHeight();
			int[] pixels = new int[width * height];
			picture.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(width, height, pixels)))).getText();
				setResult(RESULT_OK, new Intent().putExtra("scan_result", text));
			} catch (com.google.zxing.NotFoundException e) {
				// nothing to decode in this picture
			}
		}
		finish();
	}
}
