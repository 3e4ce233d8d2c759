/*
 * Checks the app's WeChat sign-in against the IWXAPI stub. Installation is seen only through the
 * com.tencent.mm package. Login starts WeChat with the userinfo scope, and the answer delivered to
 * WXEntryActivity reaches the page only when errCode is 0. activity, js and lastUrl() come from
 * PageTest.
 */
package com.selsaro.sancanspeech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.selsaro.sancanspeech.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiXinTest extends PageTest {

	/**
	 * Robolectric's package manager knows only packages installed through its shadow, and the stub
	 * asks it for exactly this name.
	 */
	void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weChat);
	}

	@Test
	public void weChatIsInstalledOnlyWithItsPackage() {
		assertFalse(js.isWeiXinAppInstalled());
		installWeChat();
		assertTrue(js.isWeiXinAppInstalled());
	}

	@Test
	public void loginCodeFromWeChatReachesPageAndCancelDoesNot() {
		installWeChat();
		js.weiXinLogin();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", request.getPackage());
		assertEquals("snsapi_userinfo", request.getStringExtra("scope"));

		// With errCode -2 the page URL stays the app's start page, so no wxback call was made.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", -2)).setup();
		assertEquals("http://app.example/", lastUrl());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("errCode", 0).putExtra("code", "081abc")).setup().get();
		// The code from WeChat is passed to the page together with the fixed 'voice_order'
		// argument, and the entry activity closes itself afterwards.
		assertEquals("javascript:appback.wxback('081abc','voice_order')", lastUrl());
		assertTrue(entry.isFinishing());
	}
}
