/*
 * Turns the system's link-lost broadcast into a disconnect message for the printer thread,
 * carrying the lost device's address so that only that printer is dropped. Nothing is sent unless
 * the thread reports a connection. A missing device extra gives a null address, which disconnects
 * whatever printer is current.
 */
package com.selsaro.speechprint;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * 蓝牙链接断开时，若是已连接的打印机，小票机线程随之断开。
 */
public class BluetoothActionBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())
				&& BlueToothPrintManagerThread.isConnected()) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Message msg = Message.obtain();
			msg.what = LingDianPrintConstant.cDisconnectBTPrinter;
			msg.obj = device == null ? null : device.getAddress();
			BlueToothPrintManagerThread.getInstance().sendMsg(msg);
		}
	}
}
