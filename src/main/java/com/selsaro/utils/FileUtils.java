/*
 * Static helpers for files on external storage. They check whether a path holds data, report free
 * space on the external volume, build a save path while creating its folder, and add a timestamped
 * entry to a log kept through SaveDataFile under tfhelper.
 */
package com.selsaro.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

	public static boolean isFileExists(String file) {
		File f = new File(file);

		Log.d("is file exists:" + file + ":" + f.exists() + "space"
				+ f.length(), "");
		// A missing file has length 0, so both a missing file and an empty one give false; only a
		// file with at least one byte gives true.
		boolean hasContent = (f.length() > 0);
		Log.d("is file exists:" + file + ":" + f.exists() + " space"
				+ f.length(), "");

		return hasContent;
	}

	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Free bytes are available blocks times block size, both long, e.g. 1000 blocks of 4096
		// bytes give 4096000.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小，单位Byte
		return freeBlocks * blockSize;
	}

	/**
	 * 获得保存文件的路径
	 * 
	 * @param downloadSavePath
	 *            :保存文件的路径
	 * @param containSuffixFileName
	 *            :包含后缀名的文件名
	 * @return 保存文件的完整路径
	 */
	public static String getSaveFileFullPath(String downloadSavePath,
			String containSuffixFileName) {
		// 保存文件的路径
		String saveFileFullPathContainFileName = downloadSavePath + "/"
				+ containSuffixFileName;
		// 检查要保存文件的目录是否存在，不存在则先创建
		File fileDir = new File(downloadSavePath);
		// mkdirs also creates missing parent folders, so the returned path's folder exists before
		// any write; the file itself is not created here.
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		return saveFileFullPathContainFileName;
	}

	public static void saveLog(String log) {

		// Nothing is written when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/tfhelper";
			Log.d("path rnu:" + path, "");
			SaveDataFile sd = new SaveDataFile(path, "log");

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());

			// Each entry is the message followed on a new line by the current time, formatted in
			// the device's default locale.
			String logstr = log + "\n" + "time:" + df.format(new Date());
			// The file is opened, written and closed within each call, so no handle is kept
			// between entries.
			sd.openFile(true);
			sd.saveDataToFile(logstr);
			sd.closeFile();
		}

	}

}
