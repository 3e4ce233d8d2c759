/*
 * Writes lines of UTF-8 text to one file. openFile must be called first and chooses append or
 * overwrite. Each saved string gets a newline, and closeFile releases the stream and can safely be
 * called again.
 */
package com.selsaro.utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把文本写入 path/name 文件。
 */
public class SaveDataFile {

	private String fullPath;
	private FileOutputStream out;

	public SaveDataFile(String path, String name) {
		fullPath = FileUtils.getSaveFileFullPath(path, name);
	}

	public void openFile(boolean append) {
		try {
			out = new FileOutputStream(fullPath, append);
		} catch (IOException e) {
			Log.e("openFile " + fullPath + ": " + e);
		}
	}

	public void saveDataToFile(String data) {
		// Writes are silently skipped when openFile failed or was never called.
		if (out == null) {
			return;
		}
		try {
			out.write((data + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e("saveDataToFile " + fullPath + ": " + e);
		}
	}

	public void closeFile() {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			Log.e("closeFile " + fullPath + ": " + e);
		}
		out = null;
	}
}
