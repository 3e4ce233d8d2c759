/*
 * Drives Bluetooth printing end to end, with one bonded device at MAC. The tests cover choosing it
 * on the printer page, a refused connection, reconnecting a saved printer at start, printing GBK
 * text, printing with no printer, and a dropped link. Print work runs on the looper of
 * BlueToothPrintManagerThread, so printerWorks runs that looper before the main one. The chosen
 * address is kept in the app's shared preferences file, read through settings(). The app is
 * started inside each test, after that test has stored settings or set up the socket, and closeApp
 * tears it down and waits for the print thread.
 */
package com.selsaro.speechprint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.selsaro.sancanspeech.PageTest;
import com.selsaro.sancanspeech.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest extends PageTest {

	/**
	 * The one address used both for the bonded device and for what the app must save.
	 */
	static final String MAC = "00:11:22:33:AA:BB";
	BluetoothDevice printer = ShadowBluetoothDevice.newInstance(MAC);
	BlueToothPrintManagerThread thread;

	@Override
	public void setUp() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
	}

	@After
	public void closeApp() throws InterruptedException {
		// controller is null when a test never started the app. The isDestroyed check makes the
		// @After call a no-op after a test has already called closeApp itself.
		if (controller != null && !activity.isDestroyed()) {
			// Taken before destroy, because the thread is waited on after the activity is gone.
			thread = BlueToothPrintManagerThread.getInstance();
			controller.pause().stop().destroy();
			// The thread ends asynchronously after destroy, so this waits up to 5 s.
			thread.join(5000);
		}
	}

	SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				LingDianPrintConstant.cLingDianSettingFileName, Activity.MODE_PRIVATE);
	}

	BluetoothSocket socket() throws IOException {
		// Tests use this to make the connect fail and to read the printed bytes, so it has to be
		// the socket the app connects through for this UUID.
		return printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	/**
	 * The print thread's queued work runs first, then idle() handles what that work handed back to
	 * the app.
	 */
	void printerWorks() {
		shadowOf(BlueToothPrintManagerThread.getInstance().getLooper()).idle();
		idle();
	}

	Activity tapPrinterOnPrinterPage() {
		// The printer page is opened with a plain startActivity, which Robolectric records but
		// does not run, so the page is built by hand from the same intent.
		js.startBa();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(LingDianBTPrinterManagerActivity.class.getName(), page.getComponent().getClassName());
		Activity pageActivity = Robolectric.buildActivity(LingDianBTPrinterManagerActivity.class, page).setup().get();
		ListView devices = pageActivity.findViewById(R.id.lv_devices);
		// Position 0 is the only bonded device, the printer.
		devices.performItemClick(null, 0, 0);
		printerWorks();
		return pageActivity;
	}

	@Test
	public void tappingListedPrinterConnectsAndRemembersIt() {
		startApp();
		Activity page = tapPrinterOnPrinterPage();
		assertTrue(BlueToothPrintManagerThread.isConnected());
		assertEquals(MAC, settings().getString(LingDianPrintConstant.cBTPrinterDeviceAddrees, null));
		assertTrue(page.isFinishing());
	}

	@Test
	public void refusingPrinterShowsFailureAndIsNotRemembered() throws IOException {
		BluetoothSocket socket = socket();
		// The stored exception makes the app's connect attempt throw, so the chosen printer is
		// never connected.
		shadowOf(socket).setConnectException(new IOException("refused"));
		socket.close();
		startApp();
		tapPrinterOnPrinterPage();
		assertFalse(BlueToothPrintManagerThread.isConnected());
		assertEquals(LingDianPrintConstant.cBTPrinterConnectFail,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(settings().contains(LingDianPrintConstant.cBTPrinterDeviceAddrees));
	}

	@Test
	public void rememberedPrinterConnectsAtStartAndPrints() throws IOException {
		// commit writes synchronously, so the address is already saved when startApp reads it
		// during start-up.
		settings().edit().putString(LingDianPrintConstant.cBTPrinterDeviceAddrees, MAC).commit();
		startApp();
		printerWorks();
		assertTrue(BlueToothPrintManagerThread.isConnected());

		js.printText("3号桌 宫保鸡丁", "42");
		printerWorks();
		// The page hears 'true' for print id 42 only after the print thread has written.
		assertEquals("javascript:appback.getPrintInfo('42','true')", lastUrl());
		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		byte[] received = new byte[sink.available()];
		sink.read(received);
		// All the bytes in the sink decode in GBK to exactly the text, so nothing else was written
		// to the printer.
		assertEquals("3号桌 宫保鸡丁", new String(received, "GBK"));
	}

	@Test
	public void printingWithoutPrinterAnswersFalseAndOffersPrinterPage() {
		startApp();
		js.printText("3号桌", "43");
		// The false answer comes at once, without running the print thread.
		assertEquals("javascript:appback.getPrintInfo('43','false')", lastUrl());
		// The offered dialog's positive button leads to the printer page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LingDianBTPrinterManagerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void droppedLinkAndClosingTheAppDisconnect() throws InterruptedException {
		settings().edit().putString(LingDianPrintConstant.cBTPrinterDeviceAddrees, MAC).commit();
		startApp();
		printerWorks();
		// The disconnect broadcast for this device reaches the app's receiver on the main looper;
		// printerWorks then lets the print thread act on it.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		idle();
		printerWorks();
		assertFalse(BlueToothPrintManagerThread.isConnected());
		js.printText("3号桌", "44");
		assertEquals("javascript:appback.getPrintInfo('44','false')", lastUrl());

		// Called directly so thread is kept and can be checked; the @After call then finds the
		// activity destroyed and does nothing.
		closeApp();
		assertFalse(thread.isAlive());
	}
}
