/*
 * Downloads one image on a new thread and reports the outcome with a toast posted back to the main
 * looper. The worker returns the saved path or null. Every failure, whether unmounted storage, a
 * non-200 response, too little free space or any exception, ends in the same failure hint.
 */
package com.selsaro.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.net.URL;

/**
 * 在后台线程下载图片，保存到外部存储的 tfhelper/images 目录，并提示保存位置或失败。
 */
public class ImageDownloadHelper {

	private Context mContext;
	private String imageUrl;

	public ImageDownloadHelper(Context context, String imageUrl) {
		this.mContext = context;
		this.imageUrl = imageUrl;
	}

	public void startDownload() {
		new Thread() {
			@Override
			public void run() {
				String savePath = download();
				final String hint = savePath == null ? "图片下载失败" : "图片已保存到 " + savePath;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, hint, Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();
	}

	// 返回保存的完整路径，失败返回 null
	private String download() {
		try {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return null;
			}
			byte[] data = HttpGetUtils.getBytes(imageUrl);
			// The whole body is held in memory and checked against FileUtils.getSDFreeSize before
			// any file is created.
			if (data == null || FileUtils.getSDFreeSize() < data.length) {
				return null;
			}
			// The file name is the last segment of the URL path. For example, /a/b/dish.jpg gives
			// dish.jpg, and any query string is not part of getPath.
			String path = new URL(imageUrl).getPath();
			String fullPath = FileUtils.getSaveFileFullPath(Environment.getExternalStorageDirectory()
					.getPath() + "/tfhelper/images", path.substring(path.lastIndexOf('/') + 1));
			FileOutputStream out = new FileOutputStream(fullPath);
			out.write(data);
			out.close();
			return fullPath;
		} catch (Exception e) {
			Log.e("image download " + imageUrl + ": " + e);
			return null;
		}
	}
}
