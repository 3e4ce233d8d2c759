/*
 * Tests image download, the external log file and the update check against an HttpServer on this
 * machine, listening on a free port. serve starts the server and stopServer stops it after each
 * test. toastAfter waits for background work that ends in a toast. checkUpdate runs
 * CheckUpdateThread and collects what it posts to a handler on the main looper.
 */
package com.selsaro.utils;

import static org.junit.Assert.*;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selsaro.sancanspeech.PageTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends PageTest {

	/**
	 * The body served for /a.png; the test checks that the saved file has exactly these bytes.
	 */
	static final byte[] IMAGE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
	/**
	 * Served at /version. Its versionName, 1.1.0, is what the update check compares with the
	 * current version.
	 */
	static final String VERSION = "{\"data\":{\"versionName\":\"1.1.0\",\"downUrl\":\"http://127.0.0.1/a.apk\","
			+ "\"description\":\"新功能\"}}";
	HttpServer server;

	/** a server on this machine: /a.png, /version, anything else 404 */
	String serve() throws Exception {
		// Port 0 lets the system pick a free port, and the returned base URL carries the real one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/a.png") ? IMAGE : path.equals("/version") ? VERSION.getBytes("UTF-8") : null;
			// A length of -1 sends a 404 with no body; a 200 declares the exact body length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	String toastAfter(Runnable call) throws InterruptedException {
		// Starts from zero toasts so that a toast from an earlier call cannot be returned.
		ShadowToast.reset();
		call.run();
		// Polls at most 100 times at 50 ms each, about 5 s, and idles the main looper each time so
		// a toast posted from the download thread is shown.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void imageDownloadSavesImageOrSaysItFailed() throws Exception {
		final String url = serve();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the external storage directory 100 blocks, all free and available, for StatFs
		// queries about it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
		File saved = new File(Environment.getExternalStorageDirectory(), "tfhelper/images/a.png");
		assertEquals("图片已保存到 " + saved.getPath(), toastAfter(() -> js.imageDownload(url + "/a.png")));
		assertArrayEquals(IMAGE, Files.readAllBytes(saved.toPath()));

		// /b.png gets the server's 404, which must give the failure toast and leave no file
		// behind.
		assertEquals("图片下载失败", toastAfter(() -> js.imageDownload(url + "/b.png")));
		assertFalse(new File(saved.getParentFile(), "b.png").exists());
	}

	@Test
	public void saveLogAppendsEntriesOnlyWhenStorageIsMounted() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "tfhelper/log");
		// Storage is not yet set to mounted here, so the log file must not appear.
		FileUtils.saveLog("unmounted");
		assertFalse(log.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.saveLog("first");
		FileUtils.saveLog("second");
		// Each entry is two lines, the text and then a "time:" line with a yyyy-MM-dd HH:mm:ss
		// stamp, so two appended entries make 4 lines in order.
		String[] lines = new String(Files.readAllBytes(log.toPath()), "UTF-8").split("\n");
		assertEquals(4, lines.length);
		assertEquals("first", lines[0]);
		assertTrue(lines[1].matches("time:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("second", lines[2]);
		assertTrue(lines[3].startsWith("time:"));
	}

	List<Message> checkUpdate(String current, String url) throws InterruptedException {
		final List<Message> posted = new ArrayList<Message>();
		// Each message is copied with Message.obtain because the looper recycles the original once
		// it has been handled.
		Handler ui = new Handler(Looper.getMainLooper(), msg -> posted.add(Message.obtain(msg)));
		CheckUpdateThread check = new CheckUpdateThread(ui, current, url);
		check.start();
		// Waits up to 15 s for the thread, then idles so its posted message is delivered; exactly
		// one message is expected per check.
		check.join(15000);
		idle();
		assertEquals(1, posted.size());
		return posted;
	}

	@Test
	public void updateCheckPostsNewerVersionOrNothingNew() throws Exception {
		String url = serve() + "/version";
		// 1.0.1 is older than the served 1.1.0, so the message carries the download URL in obj and
		// the description under "des".
		Message newer = checkUpdate("1.0.1", url).get(0);
		assertEquals(2011, newer.what);
		assertEquals("http://127.0.0.1/a.apk", newer.obj);
		assertEquals("新功能", newer.getData().getString("des"));

		assertEquals(2012, checkUpdate("1.1.0", url).get(0).what);
		server.stop(0);
		// With the server stopped the request fails, and the check posts the same 2012 message as
		// when no newer version exists.
		assertEquals(2012, checkUpdate("1.0.1", url).get(0).what);
	}
}
