/*
 * Holds the Message.what codes sent to the printer thread, the SharedPreferences file and key for
 * the saved printer address, and the user-facing hint texts. LingDianPrint uses
 * cAutoConnectBTRinter, cDisconnectBTPrinter and cPrintData as what values, the two preference
 * names in getBTPrinterDeviceAddress, and cNotConnectBTPrinter as its dialog message.
 */
package com.selsaro.speechprint;

public class LingDianPrintConstant {
	// **********************************************************************
	// **
	// * 蓝牙打印机用到的变量、常量
	// *
	// **********************************************************************
	public static final int cOpenBT = 0x01;
	// 设备没有蓝牙功能
	public static final int cNotBlueToothFunction = 0x02;
	// 设备可以开启蓝牙、也没有开启，但是不能操作蓝牙
	public static final int cNotCanOpenBT = 0x03;
	// 蓝牙异常
	public static final int cBtExcepton = 0x04;
	// 设备连接蓝牙成功
	public static final int cConnectSuccess = 0x05;
	// 设备连接蓝牙失败
	public static final int cConnectFail = 0x06;
	// 发送打印指令
	public static final int cPrintData = 0x06;
	// 设备启动后自动连接印表机
	public static final int cAutoConnectBTRinter = 0x07;
	// 连接蓝牙印表机
	public static final int cConnectBTPrinter = 0x08;
	// 断开连接蓝牙印表机
	public static final int cDisconnectBTPrinter = 0x09;
	// 退出线程
	public static final int cQuitThread = 0x0A;
	/**
	 * This code is 0x10, set apart from the 0x01 to 0x0A run above; handlers tell messages apart
	 * only by these values.
	 */
	public static final int cTryConnectBTPrinter = 0x10;

	// app启动时设备蓝牙模块的初始化
	public static final String cBTPrinterDeviceAddrees = "lingdianbtprinteraddress";
	/**
	 * Preferences file opened in private mode together with the key cBTPrinterDeviceAddrees; a
	 * missing key reads back as test, meaning no printer is saved.
	 */
	public static final String cLingDianSettingFileName = "lingdiansettingfile";
	/**
	 * These hint texts are final, unlike the prompt strings further down, which are plain static
	 * fields and can be reassigned at run time.
	 */
	public static final String cHintBTException = "设备蓝牙模块出现异常，请重启设备";
	public static final String cHintNotBluetooth = "设备没有蓝牙模块，不能使用蓝牙打印";
	public static final String cHintNotCanOpenBT = "蓝牙模块出现异常，请取消飞行模式或重启设备";
	public static final String cHintConnnecting = "正在连接蓝牙打印机，请稍等...";

	// 提示是否连接蓝牙打印机
	public static String cNotConnectBTPrinter = "没有连接蓝牙打印机，是否连接";
	// 蓝牙打印机连接成功
	public static String cBTPrinterConnectSuccess = "蓝牙打印机连接成功";
	// 蓝牙打印机连接失败
	public static String cBTPrinterConnectFail = "蓝牙打印机连接失败。\n解决方法：\n方法一:点击 搜索并连接蓝牙打印机 按钮，然后连接搜索到的蓝牙打印机\n方法二："
			+ "若方法一无效，请重启 蓝牙打印机  \n方法三：若方法一、二无效，请重启 蓝牙打印机 以及 设备（设备指手机或平板）";
	// 正在重连蓝牙打印机
	public static String cRetryConnectBTPrinter = "正在连接蓝牙打印机，请稍等...";

	// 已经连接了蓝牙打印机,是否连接其他打印机
	public static String cHintConnectedOtherPrinter = "已经连接了一台蓝牙打印机,是否连接另外的蓝牙打印机";
}
