/*
 * Lets the user choose a Bluetooth printer. onCreate fills a list from the bonded devices, first
 * asking to enable Bluetooth if it is off, and devices found by a scan are added later. Tapping a
 * row sends a connect request with a reply Messenger to the printer thread. The reply closes the
 * progress dialog. On success it saves the address in shared preferences and closes the page; on
 * failure it shows an alert.
 */
package com.selsaro.speechprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.selsaro.sancanspeech.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙打印机页面：列出已配对设备，可搜索新设备；点击设备即连接，成功后记住其地址。
 */
public class LingDianBTPrinterManagerActivity extends Activity {

	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> mDevicesAdapter;
	/**
	 * Addresses kept in the same order as the list rows, so a clicked position indexes both lists.
	 * The list is also used to skip duplicates.
	 */
	private List<String> mAddresses = new ArrayList<String>();
	/**
	 * The address of the pending request. It is kept here because the reply message carries only a
	 * result code.
	 */
	private String mConnectingAddress;
	private ProgressDialog mConnectingDialog;

	// 小票机线程对连接请求的回复
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mConnectingDialog.dismiss();
			if (msg.what == LingDianPrintConstant.cConnectSuccess) {
				getSharedPreferences(LingDianPrintConstant.cLingDianSettingFileName, MODE_PRIVATE).edit()
						.putString(LingDianPrintConstant.cBTPrinterDeviceAddrees, mConnectingAddress).commit();
				Toast.makeText(LingDianBTPrinterManagerActivity.this,
						LingDianPrintConstant.cBTPrinterConnectSuccess, Toast.LENGTH_LONG).show();
				finish();
			} else {
				new AlertDialog.Builder(LingDianBTPrinterManagerActivity.this).setTitle("提示")
						.setMessage(LingDianPrintConstant.cBTPrinterConnectFail)
						.setPositiveButton("确定", null).show();
			}
			return true;
		}
	});

	// 搜索到的设备加入列表
	private BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth. The page closes before the layout is
		// set, and onDestroy detects this case through the null list adapter.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, LingDianPrintConstant.cHintNotBluetooth, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_btprinter);
		mDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView devices = (ListView) findViewById(R.id.lv_devices);
		devices.setAdapter(mDevicesAdapter);
		devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connect(mAddresses.get(position));
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Results arrive one ACTION_FOUND broadcast at a time through mFoundReceiver.
				mBluetoothAdapter.startDiscovery();
			}
		});
		registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		if (mBluetoothAdapter.isEnabled()) {
			listBondedDevices();
		} else {
			// Bonded devices are listed only once the user agrees, in onActivityResult. If the
			// user refuses, the list stays empty.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
					LingDianPrintConstant.cOpenBT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LingDianPrintConstant.cOpenBT && resultCode == RESULT_OK) {
			listBondedDevices();
		}
	}

	private void listBondedDevices() {
		for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
			addDevice(device);
		}
	}

	private void addDevice(BluetoothDevice device) {
		// A device that is already bonded, or found again by a later scan, is not added twice.
		if (device != null && !mAddresses.contains(device.getAddress())) {
			mAddresses.add(device.getAddress());
			mDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
		}
	}

	private void connect(String address) {
		mBluetoothAdapter.cancelDiscovery();
		mConnectingAddress = address;
		// The dialog stays up until the printer thread replies. Each request wraps mHandler in a
		// new Messenger.
		mConnectingDialog = ProgressDialog.show(this, null, LingDianPrintConstant.cHintConnnecting);
		Message msg = Message.obtain();
		msg.what = LingDianPrintConstant.cConnectBTPrinter;
		msg.obj = address;
		msg.replyTo = new Messenger(mHandler);
		BlueToothPrintManagerThread.getInstance().sendMsg(msg);
	}

	@Override
	protected void onDestroy() {
		if (mDevicesAdapter != null) {// 没有蓝牙时页面未初始化
			mBluetoothAdapter.cancelDiscovery();
			unregisterReceiver(mFoundReceiver);
		}
		super.onDestroy();
	}
}
