/*
 * Hosts the app's web front end in one WebView and exposes native features to its scripts through
 * the object registered as "lingdian": receipt printing via LingDianPrint, speech recognition
 * against an uploaded ABNF grammar, code scanning, alert sounds, notifications and Login_weixin.
 * Bridge calls arrive on a WebView background thread, so most of them either post work with
 * runOnUiThread or send a numbered Message to the shared static handler, whose callback does the
 * UI, sound or service work. Results go back to the page by loading "javascript:appback.…" URLs
 * into the static webView. onCreate builds everything in a fixed order and onDestroy tears it
 * down, then ends the process.
 */
package com.selsaro.sancanspeech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.selsaro.sancanspeech.wxapi.Login_weixin;
import com.selsaro.speech.JsonParser;
import com.selsaro.speechprint.LingDianPrint;
import com.selsaro.utils.ChinaTwo_MBReceiver;
import com.selsaro.utils.FucUtil;
import com.selsaro.utils.HeadSetUtil;
import com.selsaro.utils.HttpGetUtils;
import com.selsaro.utils.ImageDownloadHelper;
import com.selsaro.utils.Log;
import com.selsaro.utils.Notifiservice;
import com.zbar.lib.CaptureActivity;

import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	private static String TAG = MainActivity.class.getSimpleName();// 日志标签


	/**
	 * Static so the static callbacks below (sendPrintInfo, setresult, callBackJs, getCode) can
	 * push script into the page without an activity instance; it is reassigned by each initView.
	 */
	public static WebView webView;// 声明WebView
	/**
	 * Null before registerHandler runs and again after onDestroy; NetChangeReceiver checks for
	 * that before sending.
	 */
	private static Handler handler;// 声明Handler
    private static Context mContext;// 声明上下文对象
    
	private PowerManager.WakeLock wakeLock = null;// 声明电源锁
	private WifiManager.WifiLock wifiLock = null;// 声明wifi锁
	private NetChangeReceiver receiver = null;// 声明网络变化对象
	/**
	 * Written only by NetChangeReceiver and read in shouldInterceptRequest; it starts true so the
	 * first page load is not flagged as offline.
	 */
	private boolean haveNet = true;//判断是否有网络 
	/**
	 * Timestamps used by notNetworkHint to throttle the offline toast, one for any hint and one
	 * for hints shown while in the background.
	 */
	private long hintNotNetworkTime = 0;// 提示没有网络时间
	private long hintBGNotNetworkTime = 0;// 提示在后台没有网络时的时间
	
	/**
	 * Pending upload callback set by openFileChooser and handed exactly one value in
	 * onActivityResult, then cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code that ties the chooser's result back to mUploadMessage in onActivityResult.
	 */
	public static final int FILECHOOSER_RESULTCODE = 5173;

	/*--------------------语音声明	---------------------- */
	private static Toast mToast;
	/**
	 * Persists the grammar id from onBuildFinish across runs; setParam reads it to decide whether
	 * recognition can start.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Set by printText just before printing and echoed by sendPrintInfo, so the page can match a
	 * print result to its order.
	 */
	public static String orderId;// 订单Id
	private static SpeechRecognizer mAsr;
	private static final String GRAMMAR_TYPE_ABNF = "abnf";// 返回结果文法
	private static final String KEY_GRAMMAR_ABNF_ID = "grammarsancan_abnf_id";
	/**
	 * Also selects which JsonParser method onResult uses: "cloud" picks parseGrammarResult.
	 */
	private static String mEngineType = "cloud";// 引擎类型
	/**
	 * While false, the success and error toasts gated on it are suppressed.
	 */
	private static boolean isTest=false;
	private static int ret = 0; // 函数调用返回值
	/**
	 * Holds the base grammar read from the asset; addMenu appends page text, uploads the whole
	 * buffer, then rebuilds it from the asset.
	 */
	private StringBuffer mCloudGrammar = null;

	private Login_weixin mLogin_weixin;

	/*-------------------- 小票机声明---------------------- */
	private LingDianPrint mLingDianPrint;// 小票机对象声明

	/*---------------------二维码扫描声明--------------------- */
	private String jscanShu;
	
	/*---------------------提示框 ---------------------*/
	private Dialog mdialog ;
	
	/**
	 * Id of the stream last started by message 2007, so a new play or message 2018 can stop it
	 * first.
	 */
	private int streamId = 0;
	private SoundPool soundPool = null;
	private int soundId = 0;
	
	private String[] clearHisUrls;// 需要清楚历史连接数组

	public String mContent = "";

	// 耳机按键监听：单击开始录音
	HeadSetUtil.OnHeadSetListener headSetListener = new HeadSetUtil.OnHeadSetListener() {
		@Override
		public void onDoubleClick() {
		}

		@Override
		public void onClick() {
			// A single headset press starts recognition through the same path as
			// startVoiceOrdering; double and triple presses are ignored.
			startspeak();
		}

		@Override
		public void onThreeClick() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the framework throws when a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Runs before setWebView because it assigns webView from the layout, which setWebView
		// dereferences immediately.
		initView();// 初始控件
		
		try {
			// The exception can only come from the getPackageInfo lookup, which runs before the
			// chrome and page clients are installed. setWebView starts loading before
			// registerHandler runs, which works because the page callbacks that use handler arrive
			// on the main thread after onCreate returns.
			setWebView();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		registerHandler();// 注册Handler
		registerNetChangeReceiver();// 注册网络广播
		
		// Must exist before onPageFinished calls CookieSyncManager.getInstance(), which throws if
		// createInstance was never called.
		CookieSyncManager.createInstance(this);// 同步Cookies
		acquireWakeLock();// 电源锁
		acquireWifiLock();// Wifi锁
		
		//监听耳机按钮
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The same ComponentName is built again in onDestroy to unregister the receiver.
		ComponentName chinaCN  = new ComponentName(getPackageName(), ChinaTwo_MBReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(chinaCN);//注册按键监听      

	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
	}

	/**
	 * A partial wake lock keeps the CPU running with the screen off; it is not reference counted,
	 * so one release frees it however many times it was acquired, and it has no timeout, so it is
	 * held until onDestroy.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getCanonicalName());
			if (wakeLock != null) {
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		
		// The WebView must always be given a value, even null on cancel, or it will not open the
		// chooser again.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
		}
		
		// 二维码扫描
		if (requestCode == 200) {
			// Request code 200 is the one TwodimensionalCodeScan starts the scanner with; the
			// scanned text comes back in the "scan_result" extra.
			if (resultCode == RESULT_OK) {
				// 显示扫描到的内容
				String result = intent.getStringExtra("scan_result");
				setScanner(result);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "没有扫描出结果", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	// 注册Handler
	private void registerHandler() {
		// Every message code in this file is handled here on the main thread: page-load states
		// from the web clients, sounds and notifications from the bridge, and the offline hint.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_ING:// 正在加载
					break;

				case LOAD_COMPLETE:// 加载完成
					break;

				case LOAD_ERROR:// 加载错误
					Log.d("load error");
					if (!HttpGetUtils.isOpenNetwork(MainActivity.this)) {
						notNetworkHint();
					} else {
					    // error is true only when onReceivedError set it and no allowed navigation
					    // has cleared it since; the fallback page is loaded after dropping history
					    // so Back cannot return to the failed page.
					    if (error) {
	                        webView.clearHistory();
	                        webView.loadUrl("http://app.example/gem");
	                    }
					}
					
					break;

				case LOAD_REWORK:// 重新加载
					break;
				case 20:
					// Dismisses the loading dialog that initView shows.
					mdialog.dismiss();
					break;

				case NetChangeReceiver.NOT_NETWORK:// 网络断开的提示
					notNetworkHint();
					break;

				case 2007:// 播放提示音，arg1 为循环次数（-1 一直循环）
					soundPool.stop(streamId);
					// Arguments are left and right volume 1, priority 0, loop count arg1 and rate
					// 1; for example playSound(url, 3) gives arg1 2, so the sound plays once and
					// repeats twice, while -1 loops until message 2018.
					streamId = soundPool.play(soundId, 1, 1, 0, msg.arg1, 1);
					break;

				case 2018:// 停止提示音
					soundPool.stop(streamId);
					break;

				case 2004:// 显示通知
					// The Bundle built by sendNotify (title, content, soundUrl, vibrateTime,
					// needSustained) is passed on as extras to Notifiservice.
					startService(new Intent(MainActivity.this, Notifiservice.class).putExtras(msg.getData()));
					break;

				case 2017:// 清除通知
					startService(new Intent(MainActivity.this, Notifiservice.class).putExtra("cancel", true));
					break;

				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run as well; unknown codes
				// do nothing.
				return false;
			}
		});
	}
	
	/**
	 * Shows the offline toast at most once per 3 seconds in the foreground and once per 10 minutes
	 * in the background. Trace: foreground at t=0 shows it, t=2 s is skipped, t=3.5 s shows it; in
	 * the background t=0 shows it (hintBGNotNetworkTime starts at 0), t=5 s does not, t=601 s
	 * does.
	 */
	private void notNetworkHint() {
		long curTime = System.currentTimeMillis();
		if (curTime - hintNotNetworkTime > 2999) {
			boolean hint = false;
			if (!isBackground()) {
				hint = true;
			}
			if (curTime - hintBGNotNetworkTime > 600000) {
				hint = true;
				hintBGNotNetworkTime = curTime;
			}
			hintNotNetworkTime = curTime;
			if (hint) {
				Toast.makeText(MainActivity.this, netDisconnectHint, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	// 初始化控件
	private void initView() {
		mContext = MainActivity.this;
		mLogin_weixin = new Login_weixin(this);
		
		//语音控件初始化
		SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_APP_ID");
		// One Toast is kept and reused by showTip, so a new tip replaces the text on screen
		// instead of queueing behind it.
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		mSharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);

		// 初始化语音识别对象
		mAsr = SpeechRecognizer.createRecognizer(getApplicationContext(),
				mInitListener);
		mCloudGrammar = new StringBuffer();
		mCloudGrammar.append(FucUtil.readFile(this, "grammar_sample.abnf", "utf-8"));
		/*-----------------------WebView的初始化---------------------*/
		webView = findViewById(R.id.speech_web);
		/*-----------------------小票机 初始化----------------------*/
		mLingDianPrint = new LingDianPrint(this);
		// The printer must be initialised before printText or startBa can use it; printUninit in
		// onDestroy pairs with this.
		mLingDianPrint.printInit();// 小票机的初始化
		
		// A pool of one stream on the music channel; load is asynchronous, so soundId only plays
		// once loading has finished.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.alert, 1);
		
		mdialog = new Dialog(this, R.style.mydialog);
		mdialog.setContentView(R.layout.mydialog);
		// This loading dialog stays up until onPageFinished, onReceivedError or message 20
		// dismisses it.
		mdialog.show();
		
		Intent intent=new Intent(this, Notifiservice.class);
		// Started with no extras here; later starts with extras from messages 2004 and 2017 carry
		// commands to the same service.
		startService(intent);
		
	}

	// 设置WebView
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void setWebView() throws PackageManager.NameNotFoundException {

		// 设置本地调用对象及其接口
		webView.setFadingEdgeLength(0);
		WebSettings wbs = webView.getSettings();
		wbs.setJavaScriptEnabled(true);
		wbs.setJavaScriptCanOpenWindowsAutomatically(true);
		wbs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		wbs.setAppCacheEnabled(true);
		wbs.setAllowFileAccess(true);
		wbs.setDomStorageEnabled(true);
        wbs.setGeolocationEnabled(true);	
		wbs.setDefaultTextEncodingName("UTF-8");
		wbs.setSaveFormData(false);

		// The appended marker lets page scripts and servers tell requests from this app shell
		// apart from a normal browser.
		String agent = wbs.getUserAgentString() + " /APPBT_ANDROID" ;
		wbs.setUserAgentString(agent);
		wbs.setSupportZoom(false);
		wbs.setBuiltInZoomControls(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalFadingEdgeEnabled(true);
		webView.setVerticalScrollBarEnabled(false);

		webView.setHorizontalScrollBarEnabled(false);
		// Every public @JavascriptInterface method of WebAppInterface becomes callable from any
		// page loaded in this view as lingdian.<method>.
		webView.addJavascriptInterface(new WebAppInterface(this), "lingdian");
		// The host of url_index also decides, in shouldOverrideUrlLoading, which links stay inside
		// this view.
		webView.loadUrl(getString(R.string.url_index));

		getResources().getString(R.string.app_name);
		String versionName = getPackageManager().getPackageInfo(
				getPackageName(), 0).versionName;
		// 注册元素webView变化
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				Log.d("title " + title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			public void openFileChooser( ValueCallback<Uri> uploadMsg) {
			    openFileChooser(uploadMsg, null, null);
			}
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			    openFileChooser(uploadMsg, acceptType, null);
			}
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			    mUploadMessage = uploadMsg;
			    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			    i.addCategory(Intent.CATEGORY_OPENABLE);
			    i.setType(acceptType == null ? "*/*" : acceptType);
			    startActivityForResult(Intent.createChooser(i,"File Browser"), FILECHOOSER_RESULTCODE);
			}
			public ValueCallback<Uri> getValueCallback() {
	               return mUploadMessage;
	       }
			
			@Override
			@SuppressLint("NewApi")
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The page's alert() stays blocked until result.confirm or result.cancel is
				// called, so every way out of the dialog calls exactly one of them; returning true
				// tells the WebView the dialog is handled here.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),
						AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle("三餐快点").setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
								dialog.dismiss();
							}

						});
				// Dismissing with Back goes through cancel, which still releases the waiting
				// alert() call.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
						dialog.dismiss();
					}
				});
				builder.setIcon(R.drawable.ic_launcher);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

			@Override
			@SuppressLint("NewApi")
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				// confirm() in the page returns true for the positive button and false for the
				// neutral button or a Back dismissal.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),
						AlertDialog.THEME_HOLO_LIGHT);
				builder
						.setTitle("三餐快点")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {

										result.confirm();
										dialog.dismiss();

									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(
											final DialogInterface dialog,
											final int which) {
										result.cancel();
										dialog.dismiss();
									}
								});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
						dialog.dismiss();
					}
				});
				builder.setIcon(R.drawable.ic_launcher);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

		});
		// 注册元素webView变化
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
			    // Called on a background thread for every resource request; returning null always
			    // lets the WebView load it normally, so this only posts the offline hint.
			    if (!haveNet) {
					handler.sendEmptyMessage(NetChangeReceiver.NOT_NETWORK);
				}			    

				return null;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("pagestarted url:" + url);
				super.onPageStarted(view, url, favicon);
				handler.sendEmptyMessage(LOAD_ING);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            Log.d("override  url:"+url);
				// tel: links open the dialer with the number filled in, and returning true keeps
				// the WebView from trying to load them.
				if (url.startsWith("tel:")) {

					try {

						Intent intent = new Intent(Intent.ACTION_DIAL);

						intent.setData(Uri.parse(url));

						startActivity(intent);

					} catch (ActivityNotFoundException e) {

						Log.e("Error dialing " + url + ": " + e.toString());

					}
					return true;

				} else if (!Uri.parse(getString(R.string.url_index)).getHost().equals(Uri.parse(url).getHost())) {
					// 站外的页面不在本webView里打开，以免它调用lingdian
					try {
						// Reached for any URL whose host differs from url_index's, including URLs
						// with no host such as about:blank, since equals(null) is false; the link
						// goes to the system handler instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.e("Error opening " + url + ": " + e.toString());
					}
					return true;
				} else {
				    // Same-host navigation while offline is stopped here and the offline hint is
				    // shown instead.
				    if (!HttpGetUtils.isOpenNetwork(MainActivity.this))
                    {
                        handler.sendEmptyMessage(NetChangeReceiver.NOT_NETWORK);
                        return true;
                    }
				}

				// Each allowed in-view navigation clears the flag, so a later failure can raise
				// LOAD_ERROR again.
				error = false;
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Flushes cookies to storage after each page so sessions survive a process kill.
				CookieSyncManager.getInstance().sync();
				super.onPageFinished(view, url);
				handler.sendEmptyMessage(LOAD_COMPLETE);
				if (clearHisUrls != null)  {
		            for (String hisUrl : clearHisUrls) {
                        Log.d("url match " + hisUrl + " result:" + url.toLowerCase().matches(hisUrl));
		                // String.matches needs the whole lowercased URL to match the pattern, so a
		                // pattern without leading and trailing ".*" only matches an exact URL.
		                if (url.toLowerCase().matches(hisUrl)) {
		                    webView.clearHistory(); 
		                    break;
		                }
		            }
		        }
				mdialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// The flag makes only the first error since the last allowed navigation send
				// LOAD_ERROR, so repeated failures do not stack fallback reloads.
				if (!error) {
					error = true;
					handler.sendEmptyMessage(LOAD_ERROR);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
				mdialog.dismiss();
			}

		});

		

	}

	/**
	 * Shared by the page client and the handler callback, both of which run on the main thread.
	 */
	private boolean error = false;

	/**
	 * Message codes the page client sends; only LOAD_ERROR has any handling.
	 */
	final int LOAD_ING = 99;
	final int LOAD_COMPLETE = 100;
	final int LOAD_ERROR = 101;
	final int LOAD_REWORK = 102;

	/**
	 * Time of the last Back press that showed the exit hint, used by onKeyDown.
	 */
	private long exitTime = 0;// 退出时的时间

	public class WebAppInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			// This field shadows the outer static mContext and always holds the activity passed in
			// setWebView.
			mContext = c;
		}

		/** 显示Toast提示 */
		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
		
		
		/** 微信登陆 */
		@JavascriptInterface
		public void weiXinLogin() {
			mLogin_weixin.sendReq();
		}

		/** 是否安装微信客户端 */
		@JavascriptInterface
		public boolean isWeiXinAppInstalled() {
			return mLogin_weixin.isHavaWeiXin();
		}
		

		/** 打印小票 */
		@JavascriptInterface
		public void printText(final String str, final String id) {
			// A null text is ignored; orderId is set on the UI thread right before printing, so a
			// later sendPrintInfo reports the id of the last job sent.
			if (str != null){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						orderId=id;
						mLingDianPrint.sendPrintData(str);
					}
				});

			}
		}

		/** 打开蓝牙配置界面 */
		@JavascriptInterface
		public void startBa() {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLingDianPrint.startBTPrinterActivity();
				}
			});
			
		}
		
		/** 播放声音 */
		@JavascriptInterface
		public void playSound() {
		    Log.d("playSound()");
			// Passes times -1, which playSound maps to an endless loop until stopSound.
			playSound(null, -1);
		}
		
		/** 播放声音 */
		@JavascriptInterface
		public void playSound(String soundUrl, int times) {
			Message msg = Message.obtain();
			msg.what = 2007;
			// times <= 0 loops forever; otherwise SoundPool wants repeats after the first play, so
			// times 1 becomes 0 and times 4 becomes 3.
			msg.arg1 = times <= 0 ? -1 : times - 1;
			msg.arg2 = 5;
			handler.sendMessage(msg);
		}
		
		/** 停止播放声音 */
		@JavascriptInterface
		public void stopSound() {
			handler.sendEmptyMessage(2018);
		}
		
		/** 通知栏消息 */
		@JavascriptInterface
		public void sendNotify(String PMessageTitle, String PMessageContent,
				String PSoundUrl, long PVibrateTime, boolean PNeedSustained) {
		    // Packs the arguments into a Bundle; the handler forwards it to Notifiservice from the
		    // main thread.
		    Message msg = Message.obtain();
		    msg.what = 2004;
		    Bundle data = new Bundle();
		    data.putString("title", PMessageTitle);
		    data.putString("content", PMessageContent);
		    data.putString("soundUrl", PSoundUrl);
		    data.putLong("vibrateTime", PVibrateTime);
		    data.putBoolean("needSustained", PNeedSustained);
		    msg.setData(data);
		    handler.sendMessage(msg);
		}
		
		/** 通知栏消息 */
		@JavascriptInterface
		public void cancelNotify() {
		    handler.sendEmptyMessage(2017);
		}
		
		/** 是否后台运行 */
		@JavascriptInterface
		public boolean isBGRun() {
			return isBackground();
		}
		
		/** 语音--加菜单 */
		@JavascriptInterface
		public void addMenu(String caidan) {
			// toString takes a snapshot before the buffer is replaced, so the upload uses the
			// asset grammar plus caidan while the next call starts again from the asset alone.
			mCloudGrammar.append(caidan);
			sendTextAnd(mCloudGrammar.toString());
			mCloudGrammar = new StringBuffer();
			mCloudGrammar.append(FucUtil.readFile(MainActivity.this, "grammar_sample.abnf", "utf-8"));
		}
		
		/** 语音点餐 */
		@JavascriptInterface
		public void startVoiceOrdering() {
			startspeak();
		}
		
		/** 语音点餐 */
		@JavascriptInterface
		public void stopVoiceOrdering() {
			stopspeak();
		}
		
		
		/** 二维码扫描 */
		@JavascriptInterface
		public void TwodimensionalCodeScan(String js) {
		    // Only one pending scan is tracked: the value is echoed back as the second argument of
		    // setCodeScanValue, and each call overwrites it.
		    jscanShu=js;
			Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
			// FLAG_ACTIVITY_NO_USER_ACTION keeps this activity's onUserLeaveHint from firing when
			// the scanner opens.
			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, 200);
		}
		
		/** 下载图片 */
		@JavascriptInterface
		public void imageDownload(String imageUrl) {
		    new ImageDownloadHelper(mContext, imageUrl).startDownload();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; with none left, a second press within 2 seconds
		// exits. Trace: press at t=0 shows the hint, t=1.5 s calls finish, t=2.5 s would show the
		// hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
					return true;
				} else {
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private final static String netAction = "android.net.conn.CONNECTIVITY_CHANGE";
	private final static String netDisconnectHint = "请连接网络，\"三餐快点\"正常工作需要网络";

	// 注册网络变化的监听事件
	private void registerNetChangeReceiver() {
		// Registers at most once; unregisterNetChangeReceiver nulls the field so a later
		// registration is possible.
		if (receiver == null) {
		    Log.d("register net change receiver");
			receiver = new NetChangeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(netAction);
			registerReceiver(receiver , filter);
		}
	}

	// 卸载注册网络变化的监听事件
	private void unregisterNetChangeReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	// 判断是否后台运行
	public boolean isBackground() {
		// True when the app's process is listed with any importance other than foreground, false
		// when it is absent, and also true if the lookup throws, for example when the process list
		// is null.
		boolean res;
		try {
			res = false;
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(getPackageName())) {
					if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						res = true;
					}
				}
			}
		} catch (Exception e) {
			res = true;
			Log.d("isBackground:" + e.toString());
		}
		return res;
	}

	// 释放电源锁
	private void releaseWakeLock() {
		// Releases only a lock that is held and nulls it so acquireWakeLock would create a fresh
		// one.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	// 设置wifi锁
	private void acquireWifiLock() {
		// The lock is created once, but acquired only if Wi-Fi is available when this runs.
		if (wifiLock == null) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(getClass().getCanonicalName()
					+ "wifiLock");
			if (wifiLock != null) {
				wifiLock.setReferenceCounted(false);
			}
		}

		if (isConnectWifi() && wifiLock != null && !wifiLock.isHeld()) {
			wifiLock.acquire();
		}
	}

	private boolean isConnectWifi() {
		final ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mWiFiNetworkInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Devices without Wi-Fi return no NetworkInfo for TYPE_WIFI, which counts as not
		// connected.
		if (mWiFiNetworkInfo != null) {
			return mWiFiNetworkInfo.isAvailable();
		}
		return false;
	}

	// 释放wifi锁
	private void releaseWifiLock() {
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
			wifiLock = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are dropped before views are destroyed and handler is nulled, so none
		// run against a destroyed WebView.
		handler.removeCallbacksAndMessages(null);
		
		// Child views are removed before destroy so the WebView is detached from its content
		// before it is torn down.
		webView.removeAllViews();
		webView.destroy();
		unregisterNetChangeReceiver();
		unregisterNetChangeReceiver();
		
		mLingDianPrint.printUninit();// 小票机注销
		
		handler = null;
		mAsr.cancel();
        mAsr.destroy();
		releaseWakeLock();
		releaseWifiLock();

		Intent intent=new Intent(MainActivity.this, Notifiservice.class);
		stopService(intent);
		//取消耳机监听
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName chinaCN  = new ComponentName(getPackageName(), ChinaTwo_MBReceiver.class.getName());
		mAudioManager.unregisterMediaButtonEventReceiver(chinaCN);
		super.onDestroy();
		// Ends the whole process once the activity is destroyed, so the static fields do not carry
		// over into a later launch.
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}
	private class NetChangeReceiver extends BroadcastReceiver {
		public final static int NOT_NETWORK = 2015;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the connectivity action is registered, and any change re-checks the current
			// state instead of reading the intent's extras.
			if (intent.getAction().equals(netAction)) {// 网络状态发生变化
				if (!HttpGetUtils.isOpenNetwork(MainActivity.this)) {
					haveNet = false;
					if (handler != null) {
						handler.sendEmptyMessage(NOT_NETWORK);
					}
				} else {
					haveNet = true;
				}
			}
		}
	}
	
	/**
	 * %b renders the boolean as the text true or false inside quotes, so the page receives
	 * strings; for example order "A12" printed gives appback.getPrintInfo('A12','true').
	 */
	public static void sendPrintInfo(boolean isPrint){
		String jsScrip = String.format("javascript:appback.getPrintInfo('%s','%b')",orderId,isPrint);
		webView.loadUrl(jsScrip);
	}
	
	/**
	 * Called with the recognised text, or with "" when recognition fails.
	 */
	public static void setresult(String orderResult){
		String jsScrip = String.format("javascript:appback.getVoiceOrderingInfo('%s')",orderResult);
		webView.loadUrl(jsScrip);
	}
	
/**
 * Reports whether a grammar build succeeded; startspeak also sends false when no grammar id is
 * stored.
 */
public static void callBackJs(boolean success){
		
		String jsScrip = String.format("javascript:appback.getUpdateAbnfInfo('%b')",success);
		webView.loadUrl(jsScrip);
	}
	
	private void setScanner(String scanner){
		// 转义扫描内容，使其只能作为 JS 字符串使用
		String safeScanner = scanner == null ? null : scanner.replace("\\", "\\\\")
				.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		String jsScrip = String.format("javascript:appback.setCodeScanValue('%s','%s')", safeScanner, jscanShu);
		webView.loadUrl(jsScrip);
	}
	
	public static void getCode(String code){
		// Passes the code together with the fixed tag "voice_order" to the page's wxback function.
		String jsScrip = String.format("javascript:appback.wxback('%s','%s')", code,"voice_order");
		webView.loadUrl(jsScrip);
	}

	/*-----------------------语音方法--------------------------*/
	/**
	 * 初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Any code other than SUCCESS means the recognizer could not be initialised, and
			// recognition calls made later will fail.
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};
	
	private static void showTip(String str){
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * Engine, result format and audio settings are applied every time, but the method returns true
	 * only when a grammar id was stored by an earlier successful build; the recorded audio is
	 * written to msc/asr.wav on external storage.
	 */
	public static boolean setParam() {
		boolean result = false;
		// 设置识别引擎
		mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果为json格式
		mAsr.setParameter(SpeechConstant.RESULT_TYPE, "json");
		
		String grammarId = mSharedPreferences.getString(KEY_GRAMMAR_ABNF_ID, null);
		if(!TextUtils.isEmpty(grammarId)) {
			// 设置云端识别使用的语法id
			mAsr.setParameter(SpeechConstant.CLOUD_GRAMMAR, grammarId);
			result = true;
		} else {
			showTip("你还没有上传菜单，请稍后再试！");
		}
		
		// 设置音频保存路径
		mAsr.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		mAsr.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				Environment.getExternalStorageDirectory() + "/msc/asr.wav");
		return result;
	}

	/* ------------------编译上发方法 ---------------------- */
	public GrammarListener mCloudGrammarListener = new GrammarListener() {
		@Override
		public void onBuildFinish(String grammarId, SpeechError error) {
			if (error == null) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// An empty id is not stored, so a previous grammar id stays in effect; commit
				// writes synchronously before the page is told the result.
				if (!TextUtils.isEmpty(grammarId))
					editor.putString(KEY_GRAMMAR_ABNF_ID, grammarId);
				editor.commit();
				if (isTest) {
					showTip("菜单上传成功！");
					showTip(grammarId);
				}
				callBackJs(true);
			} else {
				if (isTest) {
					showTip("菜单上传失败,请重新上传" + error.getErrorCode());
				}
				callBackJs(false);
			}
		}
	};
	
	/**
	 * Runs the grammar build on the UI thread; a non-success ret means the build was not started
	 * and only a toast reports it.
	 */
	public void sendTextAnd(final String content){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAsr.setParameter(SpeechConstant.TEXT_ENCODING,"utf-8");
				mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
				ret = mAsr.buildGrammar(GRAMMAR_TYPE_ABNF, content, mCloudGrammarListener);
				if (ret != ErrorCode.SUCCESS)
					showTip("上传菜单失败,请重新上传：" + ret);
			}
		});
		
	}
	
	/**
	 * Same build path as sendTextAnd.
	 */
	public void sendConmmand(final String content){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAsr.setParameter(SpeechConstant.TEXT_ENCODING,"utf-8");
				mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
				ret = mAsr.buildGrammar(GRAMMAR_TYPE_ABNF, content, mCloudGrammarListener);
				if (ret != ErrorCode.SUCCESS)
					showTip("上传菜单失败,请重新上传：" + ret);
			}
		});
	}
	
	/* ------------------开始/关闭录音方法 ---------------------- */
	public static void startspeak() {

		// Without a stored grammar id no recording starts, and the page is told through
		// getUpdateAbnfInfo with false.
		if (!setParam()) {
			if (isTest) {
				showTip("请先上传菜单！");
			}
			callBackJs(false);
		} else {
			// Results and errors arrive through mRecognizerListener, which forwards them to the
			// page.
			ret = mAsr.startListening(mRecognizerListener);
			if (ret != ErrorCode.SUCCESS) {
				showTip("录音失败，请重新录音！" + "错误原因： " + ret);
			}
		}
	}
	
	public void stopspeak() {
		mAsr.stopListening();
		showTip("录音结束");
	}
	
	public void cancelspeak() {
		mAsr.cancel();
		showTip("取消录音");
	}

	/* ------------------开始录音监听回调方法 ---------------------- */
	public static RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Shows a toast on every volume change while recording.
			showTip("当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			showTip("录音完毕");
		}

		@Override
		public void onResult(RecognizerResult results, boolean islast) {
			// Every result callback is forwarded to the page, whatever the value of islast.
			String text = "";
			if (null != results) {
				if ("cloud".equalsIgnoreCase(mEngineType)) {
					text = JsonParser.parseGrammarResult(results.getResultString());
				} else {
					text = JsonParser.parseLocalGrammarResult(results.getResultString());
				}

				showTip(text);
				setresult(text);
				if (isTest) {
					showTip(text);
				}

			} else {
				Log.d("recognizer result : null");
			}
		}

		@Override
		public void onError(SpeechError arg0) {

			if (isTest) {
				showTip("录音出现错误"+arg0);
			}
			// The page always receives a getVoiceOrderingInfo call, with an empty string when
			// recognition fails.
			setresult("");
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

		}
	};

}
