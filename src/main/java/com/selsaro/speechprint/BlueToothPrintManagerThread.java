/*
 * Runs all printer work on one background looper. Callers get the singleton and post messages with
 * sendMsg, and handle runs them one at a time, so connect, disconnect and print never overlap on
 * the socket. The socket and address are touched only on that thread. The connected flag is also
 * read from other threads, which is why it is volatile. Print results go to MainActivity on the
 * main thread, and connection results go back through the requester's Messenger.
 */
package com.selsaro.speechprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.selsaro.sancanspeech.MainActivity;
import com.selsaro.utils.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 唯一的小票机线程：在自己的 Looper 上连接、断开蓝牙打印机（SPP 串口）并发送打印数据。
 * 打印页面发来的连接请求（msg.replyTo）会收到 cConnectSuccess 或 cConnectFail。
 */
public class BlueToothPrintManagerThread extends HandlerThread {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static BlueToothPrintManagerThread instance;
	private static volatile boolean connected = false;

	private Handler mHandler;
	private BluetoothSocket mSocket;
	private String mAddress;

	private BlueToothPrintManagerThread() {
		super("BlueToothPrintManagerThread");
	}

	public static synchronized BlueToothPrintManagerThread getInstance() {
		if (instance == null) {
			// start must come before getLooper, which waits for the thread's looper to exist. The
			// handler is attached before the instance is published, so every caller of getInstance
			// gets an instance whose handler is already set.
			final BlueToothPrintManagerThread thread = new BlueToothPrintManagerThread();
			thread.start();
			thread.mHandler = new Handler(thread.getLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					thread.handle(msg);
					return true;
				}
			});
			instance = thread;
		}
		return instance;
	}

	public void sendMsg(Message msg) {
		mHandler.sendMessage(msg);
	}

	public static boolean isConnected() {
		return connected;
	}

	// 断开连接（已排队的消息先处理完）并结束线程
	public static synchronized void quitThread() {
		if (instance != null) {
			// quitSafely still handles messages that are already due before the looper stops.
			// Clearing the field makes the next getInstance start a fresh thread.
			instance.quitSafely();
			instance = null;
		}
	}

	private void handle(Message msg) {
		switch (msg.what) {
		case LingDianPrintConstant.cAutoConnectBTRinter:
		case LingDianPrintConstant.cConnectBTPrinter:
			boolean ok = connect((String) msg.obj);
			// A result is sent only when the sender supplied a Messenger in replyTo. A failed send
			// is logged and does not affect the connection.
			if (msg.replyTo != null) {
				try {
					msg.replyTo.send(Message.obtain(null, ok ? LingDianPrintConstant.cConnectSuccess
							: LingDianPrintConstant.cConnectFail));
				} catch (RemoteException e) {
					Log.e("reply connect: " + e);
				}
			}
			break;
		case LingDianPrintConstant.cDisconnectBTPrinter:
			// msg.obj 为断开链接的设备地址；为空时断开当前打印机
			if (msg.obj == null || msg.obj.equals(mAddress)) {
				disconnect();
			}
			break;
		case LingDianPrintConstant.cPrintData:
			final boolean printed = print(msg.getData().getString("data"));
			// The print result is handed to MainActivity on the main looper, not on this printer
			// thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MainActivity.sendPrintInfo(printed);
				}
			});
			break;
		default:
			break;
		}
	}

	private boolean connect(String address) {
		// Any earlier socket is closed first, so at most one printer is connected. If connecting
		// throws, connected stays false and the half-open socket is closed again.
		disconnect();
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			adapter.cancelDiscovery();
			mSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
			mSocket.connect();
			mAddress = address;
			connected = true;
		} catch (Exception e) {
			Log.e("connect printer " + address + ": " + e);
			disconnect();
		}
		return connected;
	}

	private void disconnect() {
		// State is cleared before the close is attempted, so a close that fails still leaves the
		// thread marked disconnected.
		connected = false;
		mAddress = null;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e("close printer socket: " + e);
			}
			mSocket = null;
		}
	}

	private boolean print(String data) {
		// Returns false without touching the socket when nothing is connected or no data was
		// given.
		if (!connected || data == null) {
			return false;
		}
		try {
			OutputStream out = mSocket.getOutputStream();
			// The text is sent as GBK bytes. A failed write drops the connection, so later prints
			// return false until a reconnect.
			out.write(data.getBytes("GBK"));
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e("print: " + e);
			disconnect();
			return false;
		}
	}
}
