/*
 * Wraps a Bluetooth printer for one Activity. printInit registers a receiver for ACL disconnect
 * broadcasts and, when a printer address was saved in SharedPreferences, asks
 * BlueToothPrintManagerThread to auto-connect to it. sendPrintData does one of two things: it
 * hands the text to that thread in a message, or, while no printer is connected, it shows a dialog
 * that can open LingDianBTPrinterManagerActivity. printUninit undoes printInit, so the calls are
 * meant to run as printInit, then sendPrintData as needed, then printUninit on the same instance.
 */
package com.selsaro.speechprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.selsaro.sancanspeech.MainActivity;

public class LingDianPrint {
	/**
	 * Activity used to register the receiver, read preferences, build dialogs and start the scan
	 * page; unregistering must go through this same object.
	 */
	private Activity mContext;

	public LingDianPrint(Activity context) {
		mContext = context;
	}

	/**
	 * Null means not registered: printInit sets it and printUninit clears it, so a second
	 * printInit without printUninit does not register twice.
	 */
	private BluetoothActionBroadcastReceiver mBTActionBroadcastReceiver = null;

	// 初始化
	public void printInit() {
		String deviceaddress = this.getBTPrinterDeviceAddress(mContext);

		// 蓝牙广播接收器
		if (mBTActionBroadcastReceiver == null) {
			mBTActionBroadcastReceiver = new BluetoothActionBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mContext.registerReceiver(mBTActionBroadcastReceiver, intentFilter);
		}

		// A null address means nothing was saved, so no automatic connection is attempted.
		if (null != deviceaddress) {
			BlueToothPrintManagerThread.getInstance();
			Message msg = Message.obtain();
			// The address travels as the message object, not in a Bundle as the print text does.
			msg.what = LingDianPrintConstant.cAutoConnectBTRinter;
			msg.obj = deviceaddress;
			if (BlueToothPrintManagerThread.getInstance() != null)
				BlueToothPrintManagerThread.getInstance().sendMsg(msg);
		}
	}

	public void printUninit() {
		// 断开连接蓝牙打印机
		if (BlueToothPrintManagerThread.isConnected()) {
			BlueToothPrintManagerThread printerCo = BlueToothPrintManagerThread
					.getInstance();
			if (printerCo != null) {
				Message msg = Message.obtain();
				msg.what = LingDianPrintConstant.cDisconnectBTPrinter;
				printerCo.sendMsg(msg);
			}
		}

		// Nulling the field after unregistering lets a later printInit register a fresh receiver.
		if (mBTActionBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBTActionBroadcastReceiver);
			mBTActionBroadcastReceiver = null;
		}
		// The disconnect request is sent before quitThread is called.
		BlueToothPrintManagerThread.quitThread();
	}

	@SuppressLint("NewApi")
	public void sendPrintData(String printerstr) {
		// When not connected, MainActivity is told printing did not happen and the user is offered
		// the scan page; printerstr is not kept, so it must be sent again after connecting.
		if (BlueToothPrintManagerThread.isConnected() == false) {
			MainActivity.sendPrintInfo(false);
			// 提示用户以连接蓝牙打印机
			AlertDialog.Builder dialog;
			// The AlertDialog.Builder constructor that takes a theme exists only from API 11, so
			// older devices get the default theme.
			if (Build.VERSION.SDK_INT < 11) {
				dialog = new AlertDialog.Builder(mContext);
			} else {
				dialog = new AlertDialog.Builder(mContext,
						AlertDialog.THEME_HOLO_LIGHT);
			}
			dialog.setTitle("提示");
			dialog.setMessage(LingDianPrintConstant.cNotConnectBTPrinter);
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							startBTPrinterActivity();
						}
					});
			// A null listener means the negative button just closes the dialog.
			dialog.setNegativeButton("取消", null);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			// 已经连接上了打印机
			Bundle bundle = new Bundle();
			// The text goes in the message Bundle under the key data, with cPrintData as the what
			// value.
			bundle.putString("data", printerstr);
			Message msg = Message.obtain();
			msg.what = LingDianPrintConstant.cPrintData;
			msg.setData(bundle);
			BlueToothPrintManagerThread.getInstance().sendMsg(msg);
		}
	}

	// **************************************************************************
	// *
	// * 显示连接蓝牙打印机对话框
	// *
	// **************************************************************************
	/**
	 * 显示连接蓝牙打印机对话框
	 * 
	 */
	public void openConnectBTPrinterPage() {
		startBTPrinterActivity();
	}

	private String getBTPrinterDeviceAddress(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				LingDianPrintConstant.cLingDianSettingFileName,
				Activity.MODE_PRIVATE);
		// A missing key yields the default test; after trimming, a value equal to test is treated
		// as no saved printer and becomes null.
		String address = sp.getString(
				LingDianPrintConstant.cBTPrinterDeviceAddrees, "test").trim();
		String btDeviceAddress = null;
		if (!address.equals("test")) {
			btDeviceAddress = address;
		}
		return btDeviceAddress;
	}

	// **************************************************************************
	// *
	// * 跳转到蓝牙打印机扫描页面
	// *
	// **************************************************************************
	/**
	 * 跳转到蓝牙打印机扫描页面
	 */
	public void startBTPrinterActivity() {
		Intent intent = new Intent(mContext,
				LingDianBTPrinterManagerActivity.class);
		mContext.startActivity(intent);
	}

}
