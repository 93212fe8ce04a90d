/*
 * Application object that keeps a shared 60-second countdown and the card-reader controller for
 * the whole app. startTimer runs a Timer that posts an empty message to timeHandler every second,
 * and the handler lowers currentTime, so screens read the static field to follow the count. The
 * same object creates or fetches the CSwiperController, starts the call-state service, and listens
 * for its incoming-call broadcast so it can stop a busy reader. startCallStateService and
 * endCallStateService go in pairs, because one registers the receiver and the other unregisters
 * it.
 */
package com.torsazo.zft.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.bbpos.cswiper.CSwiperController;
import com.cr.hxkj.util.CrashCaughtHandler;
import com.cr.hxkj.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application{
public static int currentTime = 0;
/**
 * 计时器前端展示
 */
public static Timer freshTimer;
/********************* 倒计时 *******************************/
static Handler timeHandler = new Handler(new Handler.Callback() {
@Override
public boolean handleMessage(Message msg) {
currentTime--;
return true;
}
});
@Override
public void onCreate() {
super.onCreate();
CrashCaughtHandler.getInstance().init(getBaseContext());//注册全局异常捕捉类
}
/**
 * 计时器开始
 */
public static void startTimer(){
// The first call sets the count to 60 and the first tick fires at once, so currentTime reads 59
// right away. If a timer already exists and time is left, the timer is replaced but the count is
// kept. At zero or below nothing is done.
if(freshTimer==null){
currentTime = 60;
freshTimer = new Timer();
freshTimer.schedule(new TimerTask(){
		@Override
public void run() {
timeHandler.sendEmptyMessage(0);
}
}, 0, 1000);
}else{
if(currentTime > 0){
freshTimer.cancel();
freshTimer = new Timer();
freshTimer.schedule(new TimerTask(){
		@Override
public void run() {
timeHandler.sendEmptyMessage(0);
}
}, 0, 1000);
}
}
}

/*------------------------------ CSWIPER ----------------------------------*/
public static final String INTENT_ACTION_CALL_STATE = "com.bbpos.cswiper.ui.CALL_STATE";
private CSwiperController cswiperController;
private IncomingCallServiceReceiver incomingCallServiceReceiver;


public static final String SH_SAVED_NAME = "sh_zzbd";
public static final String SH_TERMINAL_STATUS = "terminal_status";
// 应用控制器
public CSwiperController getMySwiperControl(CSwiperController.CSwiperStateChangedListener listner){
// A listener creates a new controller through createInstance, and without one the existing
// instance is returned. The result is kept in a field that the incoming-call receiver also reads.
if(listner!=null)
cswiperController = CSwiperController.createInstance(getBaseContext(),listner);
else
cswiperController = CSwiperController.getInstance();
System.err.println(cswiperController.getCSwiperState());
return cswiperController;
	}



@Override
public void onTerminate() {
super.onTerminate();

Utils.getLog("destroy","==========>Destroy");
Utils.finishActivitys();
android.os.Process.killProcess(android.os.Process.myPid());
}

public void startCallStateService() {

// 服务 Intent 指明包名(宿主不接受隐式服务 Intent)
startService(new Intent(INTENT_ACTION_CALL_STATE).setPackage(getPackageName()));

// The null check registers the receiver at most once. endCallStateService clears it, so a later
// start registers it again.
if (incomingCallServiceReceiver == null) {
	incomingCallServiceReceiver = new IncomingCallServiceReceiver();
IntentFilter intentFilter= new IntentFilter();
intentFilter.addAction("com.bbpos.cswiper.INCOMING_CALL");
registerReceiver(incomingCallServiceReceiver, intentFilter);
}
}
public void endCallStateService() {
stopService(new Intent(INTENT_ACTION_CALL_STATE).setPackage(getPackageName()));

if (incomingCallServiceReceiver != null) {
unregisterReceiver(incomingCallServiceReceiver);
incomingCallServiceReceiver = null;
}
}

private class IncomingCallServiceReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
if (intent.getAction().equals("com.bbpos.cswiper.INCOMING_CALL")) {
try {
	// Only a reader that is not idle is stopped. An IllegalStateException from the controller is
	// ignored.
	if (cswiperController.getCSwiperState() != CSwiperController.CSwiperControllerState.STATE_IDLE) {
cswiperController.stopCSwiper();

}
} catch (IllegalStateException e) {
}
}
}
}
}
