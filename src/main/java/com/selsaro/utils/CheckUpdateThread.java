/*
 * Runs one update check off the UI thread. It fetches JSON from checkUrl, compares
 * data.versionName with the current version, and posts exactly one Message to uiHandler. That
 * message has what 2011 with the download URL and description when the server version is higher,
 * and 2012 otherwise.
 */
package com.selsaro.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class CheckUpdateThread extends Thread {

	private Handler uiHandler;
	private String checkUrl;
	private String curVersion;

	public CheckUpdateThread(Handler uiHandler, String curVersion,
			String checkUrl) {
		this.uiHandler = uiHandler;
		this.curVersion = curVersion;
		this.checkUrl = checkUrl;
	}

	@Override
	public void run() {
		checkUpdate();
	}
	
	private void checkUpdate() {
		String jsonStr = HttpGetUtils.getRequest(checkUrl);
		Message msg = Message.obtain();
		// 2012 stays for an empty response, any parse or missing-key exception, or a server
		// version that is not higher.
		msg.what = 2012;

		if (!jsonStr.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONObject dataObject = jsonObject.getJSONObject("data");
				if (null != dataObject) {
					
					String versionName = (String) dataObject.get("versionName");
					if (versionName != null) {
						// Dots are removed and the digits are compared as integers, e.g. current
						// 1.2.3 becomes 123 and server 1.3.0 becomes 130, and since 123 < 130 the
						// update case is chosen.
						if (Integer.parseInt(curVersion.replace(".", "")) < Integer
								.parseInt(versionName.replace(".", ""))) {
							msg.what = 2011;
							// The download URL goes in msg.obj and the description in the Bundle
							// under des.
							msg.obj = dataObject.getString("downUrl");
							Bundle data = new Bundle();
							data.putString("des",dataObject.getString("description"));
							msg.setData(data);
							System.out.println("version ok");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		uiHandler.sendMessage(msg);

	}

}
