/*
 * Runs the card-reader start-up: once a network is available it fetches the reader's KSN, then
 * sends a fixed APDU and passes the reader's reply to a key request through AsyncInit. When later
 * replies end in 9000, it pushes key1 to key4 from the static keyMap one at a time and updates a
 * progress dialog. After the reply to key4 it completes through asyncInit. A Handler counts
 * half-second ticks so the APDU is resent if no reply arrives. terminalStatus is saved to the
 * sh_zzbd preferences on stop and destroy, so an interrupted setup resumes with different request
 * arguments.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.bbpos.cswiper.CSwiperController;
import com.cr.hxkj.biz.AsyncInit;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

import java.util.HashMap;

/**
 *设备初始化
 */
public class InitActivity extends Activity implements CSwiperController.CSwiperStateChangedListener, SwiperCancleCallBack{

    MyApplication app;
	SharedPreferences preferences;
	/**
	 * Package version code, read once in onCreate and passed to every AsyncInit; it stays 0 if the
	 * package lookup fails.
	 */
	private int versionCode;
	AsyncInit asyncInit;  //初始化对象
	/**
	 * Number of key requests made since the last 9000 reply or unplug; requestKey uses it to pick
	 * first-try arguments and to give up once it passes 3.
	 */
	int index = 0;
	boolean isPlugged = false;
	CSwiperController swiper;  //设备    
	/**
	 * Static, so it outlives instances; onApduResponseReceived reads key1 to key4 from it, so it
	 * must be filled before the first 9000 reply, and onDestroy clears it and sets it to null.
	 */
	public static HashMap<String, String> keyMap;  //秘钥列表
	/**
	 * Setup state: 0 not initialized, 1 configuring, 3 done, as the inline comments mark. This
	 * class never assigns 2 itself; 2 can only come from the saved preference read in onCreate.
	 */
	int terminalStatus = 0;
	/**
	 * Time of the last back press; starting at 0 makes the first press always show the toast.
	 */
	private long curTime = 0;
	/**
	 * Tick counter for the handler timeout; setting it to 21 makes the next tick post a message
	 * the handler ignores, which ends the chain.
	 */
	int threadIndex = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_init);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.index = 0;
		//获得系统版本号
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//获取设备实例控制
		 app = (MyApplication) getApplicationContext();
		 app.startCallStateService();
		 // The swiper comes from the application with this activity as its listener, so the reader
		 // callbacks below fire here.
		 swiper = app.getMySwiperControl(this);
		 //设备插拔监控打开
		swiper.setDetectDeviceChange(true);
		//拼接终端信息
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Info.TerminalInfo = "psn="+tm.getDeviceId()+"|pn="+tm.getLine1Number()+"|os=Android "+Build.VERSION.RELEASE
				+"|sn="+tm.getSimSerialNumber();
		Utils.getLog("terminalInfo",Info.TerminalInfo);
		preferences = this.getSharedPreferences("sh_zzbd", Context.MODE_PRIVATE);
		// Restores the status saved by onStop or onDestroy; a missing key means 0, because both
		// remove it for statuses 0 and 3.
		terminalStatus = preferences.getInt("terminal_status", 0);
		// While initFlag is true, the next APDU reply goes to requestKey instead of the
		// key-loading steps.
		Info.initFlag = true;    //初始化
		//设备未插入显示
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("正在检测刷卡器",InitActivity.this);
		}else{
			Util.shuakaDialog.setText("正在检测刷卡器");
		}
		//设备插入时判断
		if(swiper.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE){
			init();    //检查网络后获取KSN
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("log", "BBBBBBBBB");
		// Returning from another screen points the Info globals back here; dialogerro and the exit
		// paths act on Info.currentActivity.
		Info.currentActivity = this;
		Info.currentContext = this;
	}
	private void init(){
		// Requests the KSN only when Util reports an active network; otherwise dialog offers a
		// retry that calls init again, looping until a network appears or the user exits.
		if(Util.getActiveNetwork(Info.currentContext) != null){
			swiper.getCSwiperKsn();
		}else{
			dialog();
		}
	}
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				InitActivity.this);
		builder.setMessage("当前手机没有网络信号,是否重试？");
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				init();
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Info.currentActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.create().show();
	}
	@Override
	public void onBackPressed() {
		Log.v("log", "CCCCCCCCC");
		// Two presses within 1500 ms exit: the first records the time and shows a toast, the
		// second releases the reader and the call-state service and kills the process.
		if ((System.currentTimeMillis() - curTime) > 1500) {
			curTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
		} else {
			Info.currentActivity.finish();
			swiper.deleteCSwiper();
			app.endCallStateService();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
	/**
	 * Shows name in a non-cancelable dialog built on Info.currentActivity; confirming finishes
	 * that activity.
	 */
	public void dialogerro(String name) {
		Log.v("log", "DDDDDDDD");
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Info.currentActivity);
		builder.setMessage(name);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				android.os.Process.killProcess(android.os.Process.myPid());
				Info.currentActivity.finish();
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			Info.currentActivity.finish();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		Log.v("log", "EEEEEEEE");
		// keyMap is static, so it is cleared here to drop the keys when this screen goes away.
		if(InitActivity.keyMap!=null){
			InitActivity.keyMap.clear();
			InitActivity.keyMap = null;
		}
		swiper.deleteCSwiper();
		app.endCallStateService();
		// Only in-progress statuses (anything but 0 and 3) are kept; after success, or before any
		// key was loaded, the key is removed so the next launch starts from 0.
		if(terminalStatus != 3 && terminalStatus != 0){
			SharedPreferences.Editor edit = preferences.edit();
			Utils.getLog("ondestroy", "=========>"+terminalStatus);
			edit.putInt("terminal_status", terminalStatus);
			edit.commit();
		}else{
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("terminal_status");
			edit.commit();
		}
		Utils.getLog("InitActivity", "=========Destroy");
		if (Util.shuakaDialog != null) {
			Util.closeShuaKaDialog();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		Log.v("log", "FFFFFFFFF");
		// Same persistence as onDestroy, done here as well because the process may be killed after
		// onStop without onDestroy running.
		if(terminalStatus != 3 && terminalStatus != 0){
			SharedPreferences.Editor edit = preferences.edit();
			Utils.getLog("onStop", "=========>"+terminalStatus);
			edit.putInt("terminal_status", terminalStatus);
			edit.commit();
		}else{
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("terminal_status");
			edit.commit();
		}
		super.onStop();
	}

	@Override
	public void onCardSwipeDetected() {
	}

	@Override
	public void onDecodeCompleted(HashMap<String, String> arg0) {
	}

	@Override
	public void onDecodeError(CSwiperController.DecodeResult arg0) {
	}

	@Override
	public void onWaitingForCardSwipe() {
	}

	@Override
	public void onDevicePlugged() {
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("正在验证刷卡器",InitActivity.this);
		}else{
			Util.shuakaDialog.setText("正在验证刷卡器");
		}
		swiper.getCSwiperKsn();
	}

	@Override
	public void onDeviceUnplugged() {
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("请插入您的刷卡器",InitActivity.this);
		}else{
			Util.shuakaDialog.setText("请插入您的刷卡器");
		}
		// Resets for a re-plugged reader: the next reply goes to requestKey with a fresh attempt
		// count, and threadIndex 21 stops the pending timeout chain.
		Info.initFlag = true;
		index = 0;
		threadIndex=21;
	}
	@Override
	public void onNoDeviceDetected() {
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("请插入您的刷卡器",InitActivity.this);
		}else{
			Util.shuakaDialog.setText("请插入您的刷卡器");
		}
	}
	@Override
	public void onWaitingForDevice() {
	}

	@Override
	public void onApduResponseReceived(String result) {
		Log.v("log", "GGGGGGG");
		Utils.getLog("有结果了==========》", "不用发了");
		// Any reply stops the handler's timeout chain before it reaches tick 18.
		threadIndex = 21;
		if (result != null) {
			Utils.getLog("密钥更新随机数=====>", result);
			// result must be at least four characters long, or substring throws.
			String lastFour = result.substring(result.length() - 4,
					result.length());
			// While initFlag is set the reply is handed to requestKey; the key-loading steps below
			// run only after initFlag has been cleared.
			if (Info.initFlag) {
				requestKey(result);  //请求秘钥更新
			} else {
				if (lastFour.equals("9000")) {
					index = 0;
					// Marks configuration as started on the first 9000 reply only, so a status
					// saved as 1 resumes with the 0001 arguments.
					if (Info.index == 0) {
						terminalStatus = 1;  //配置中
					}
					// Info.index counts 9000 replies: reply 1 sends key1 at 20%, and so on up to
					// reply 4 sending key4 at 80%; reply 5, the answer to key4, passes 4 and
					// completes setup with status 3.
					Info.index++;
					if (Info.index > 4) {
						Util.shuakaDialog.setText("更新进度  100%");
						Util.closeShuaKaDialog();
						asyncInit.init(BpposClass.init);
						terminalStatus = 3;   //初始化成功
						asyncInit.notifyOK();
					}
					switch (Info.index) {
					case 1:
						Util.shuakaDialog.setText("更新进度  20%");
						swiper.exchangeAPDU(InitActivity.keyMap.get("key1"));
						break;
					case 2:
						Util.shuakaDialog.setText("更新进度  40%");
						swiper.exchangeAPDU(InitActivity.keyMap.get("key2"));
						break;
					case 3:
						Util.shuakaDialog.setText("更新进度  60%");
						swiper.exchangeAPDU(InitActivity.keyMap.get("key3"));
						break;
					case 4:
						Util.shuakaDialog.setText("更新进度  80%");
						swiper.exchangeAPDU(InitActivity.keyMap.get("key4"));
						break;
					default:
						break;
					}
				} else {
					// A non-9000 reply restarts from the random-number step: initFlag routes the
					// next reply to requestKey, and the status drops to 0 only if no key has been
					// loaded yet.
					Info.initFlag = true;
					swiper.exchangeAPDU("0084000008");
					if (Info.index == 0) {
						terminalStatus = 0;   //未初始化
						System.out.println("~~~~~~~~"+terminalStatus);
					}
				}
			}
		}
	}
/**
 * 请求秘钥更新
 */
	private void requestKey(String result) {
		// Index 0 is the first request after a reset and picks arguments from terminalStatus: 1
		// sends "1" and "0001", 2 sends "2" and "0000", anything else sends "0" and an empty
		// string.
		if (index == 0) {
			if (terminalStatus == 1 ) {
				asyncInit = new AsyncInit(swiper,Info.zhongduanid,result,"1","0001",versionCode);
			}else if(terminalStatus == 2){
				asyncInit = new AsyncInit(swiper,Info.zhongduanid,result,"2","0000",versionCode);
			}else{
				asyncInit = new AsyncInit(swiper,Info.zhongduanid,result,"0","",versionCode);
			}
		}else {
			Utils.getLog("terminalStatus=====>", terminalStatus);
			// Retries are allowed while index is 1 to 3, and the fifth request (index 4) reports
			// failure instead; on a retry, status 2 or 3 creates no new AsyncInit.
			if(index > 3){
				Util.dialogFinish("密钥更新失败，请联系客服");
			}else if (terminalStatus == 0) {
				asyncInit = new AsyncInit(swiper,Info.zhongduanid,result,"0","",versionCode);
			}else if(terminalStatus == 1 ){
				asyncInit = new AsyncInit(swiper,Info.zhongduanid,result,"1","0001",versionCode);
			}
		}
		// Counts every call, including the one that reports failure.
		index++;
	}

	@Override
	public void onBatchApduResponseReceived(HashMap<Integer, String> arg0) {
	}

	@Override
	public void onGetKsnCompleted(String shebei) {
		Log.v("log", "HHHHHHH");
		// An empty KSN leaves the dialog asking for a retry and sends nothing.
		if (!shebei.equals("")) {
			Util.shuakaDialog.setText("正在初始化");
			Utils.getLog("设备号=========》", shebei);
			Info.zhongduanid = shebei.toUpperCase();   //设备号转换成大写
			// Starts the key exchange and the timeout chain together; while initFlag is set, the
			// reply to this APDU goes to requestKey.
			swiper.exchangeAPDU("0084000008");
			threadIndex = 0;
			handler.sendEmptyMessage(threadIndex) ;
		}else {
			Util.shuakaDialog.setText("获取设备号失败，请重试");
		}
	}

	@Override
	public void onError(int errorCode, String message) {
		String msg;
		// Maps reader error codes -1 to -10 to messages; any other code is shown as its number.
		if(errorCode == -1){
			msg = "错误";
		}else if(errorCode == -2){
			msg = "无法启动";
		}else if(errorCode == -3){
			msg = "获取设备编号失败";
		}else if(errorCode == -4){
			msg = "获取固件版本失败";
		}else if(errorCode == -5){
			msg = "盒子电池电压不够";
		}else if(errorCode == -6){
			msg = "无法输入数据";
		}else if(errorCode == -7){
			msg = "启动刷卡器失败";
		}else if(errorCode == -8){
			msg = "未知错误";
		}else if(errorCode == -9){
			msg = "无法启动主键";
		}else if(errorCode == -10){
			msg = "设备无响应";
		}else{
			msg = errorCode+"";
		}
		System.out.println("~~~~~~~~~~~~~~"+msg);
		Util.ShowShuakaDialog(msg, InitActivity.this);
	}

	@Override
	public void onInterrupted() {
	}
	
	@Override
	public void onTimeout() {
	}
	
	@Override
	public void onCancle() {
	}
	
	@Override
	public void onReturnEPBFromViPOS(String arg0) {
	}
	@Override
	public void onReturnPinPadMappingFromViPOS(String arg0) {
	}
	//刷卡等待时发消息
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 18) {
				Utils.getLog("发消息=========>超时", msg.what);
				InitActivity.this.swiper.exchangeAPDU("0084000008");  //发送随机数
				threadIndex = 0;
			} else {
				if (msg.what < 20) {
					Utils.getLog("发消息=========>", msg.what);
					Message msg1 = new Message();
					msg1.what = threadIndex++;
					handler.sendMessageDelayed(msg1, 500);
					}
			}
			return false;
		}
	});
}
