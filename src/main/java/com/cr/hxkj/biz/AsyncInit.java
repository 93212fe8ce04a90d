/*
 * Runs terminal initialization. The constructor sends a TerminalInit.Req with the terminal ID,
 * random, misc data, status and app version code, and the reply is parsed into BpposClass.init. If
 * the reply carries a non-empty key1, key updating starts on the card reader through
 * swiper.exchangeAPDU. Otherwise init() reads the version check in msgExt and either continues to
 * login, forces an update, offers an optional update or exits. The exit paths release the reader
 * and kill the process, and IntentActivity sends each response code either to the login screen or
 * to an automatic login with saved credentials.
 */
package com.cr.hxkj.biz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.bbpos.cswiper.CSwiperController;
import com.torsazo.zft.activity.BpDysjLoginActivity;
import com.torsazo.zft.activity.InitActivity;
import com.torsazo.zft.activity.R;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpConnectListener;
import com.hxcr.net.HttpConnection;
import com.hxcr.sax.SaxData;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class AsyncInit {

	String urlcontent = "";
	String content = "";

	/**
	 * Card reader controller, used for key exchange and released with deleteCSwiper on the exit
	 * paths.
	 */
	private CSwiperController swiper;

	public AsyncInit(CSwiperController swiperCtrl, String terminalId,
			String random, String misc, String tlStation, int version) {

		Utils.flgcr = true;

		Info.isTimeOut = false;

		Utils.getCR();

		swiper = swiperCtrl;

		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><bppos application=\"TerminalInit.Req\" version=\"1.0.0\" sendTime=\""
				+ Utils.getSendTime()
				+ "\" sendSeqId=\""
				+ "1.0.0"
				+ "\">"
				+ "<terminalId>"
				+ terminalId
				+ "</terminalId>"
				+ "<msgExt>"
				+ random
				+ "</msgExt>"
				+ "<misc>"
				+ misc
				+ "</misc>"
				+ "<terminalStatus>"
				+ tlStation
				+ "</terminalStatus>"
				+ "<versionCode>"
				+ version
				+ "</versionCode>" + "<terminalSysterm>01</terminalSysterm>"
				+ "</bppos>";
		try {
			Utils.getLog("Initxml==>", urlcontent);
			Log.v("aa", urlcontent);
			content = Utils.encode(urlcontent);
			doHttpConnection(content);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doHttpConnection(String contentStr) {

		HttpConnectListener listener = new HttpConnectListener() {
			@Override
			public void onSuccess(final String result) {
				Utils.getLog("结果========>", result);

				SaxParser.parserTag = SaxData.INIT;
				SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result,
						new SaxHandler());
				BpposClass.init = saxHandl.getInit();

				// A non-empty key1 sends control to the key update, and init() is then not called
				// from this callback.
				if (BpposClass.init.getKey1() != null
						&& !BpposClass.init.getKey1().equals("")) {
					updateKey(BpposClass.init);
				} else {
					init(BpposClass.init);
				}
				
			}

			@Override
			public void onFail() {
				if (Info.cuowu.equals("")) {
					// The stored Info.cuowu text wins over the timeout message and is cleared
					// after use, so a later failure does not repeat it.
					Util.dialogFinish("网络连接超时！");
				} else {
					Util.dialogFinish(Info.cuowu);
					Info.cuowu = "";
				}
			}
		};

		HttpConnection connection = new HttpConnection(listener,
				Info.httpURL, contentStr);
		connection.execute();
	}

	/**
	 * Set in init() from the third msgExt field plus the project_name string, and opened by the
	 * update dialogs' confirm buttons.
	 */
	private String updataUrl;

	public void init(SaxData.Init result) {

		// 初始化后，直接显示。
		String strurl = result.getMsgExt();
		String[] str = null;
		// msgExt is a comma-separated list whose first field picks the action, and a null msgExt
		// becomes one empty field that falls to the error branch. Example: "02,a,b" sets updataUrl
		// to "b" followed by the project name and offers an optional update. Codes "01" and "02"
		// read str[2], so they need at least three fields.
		if (strurl == null)
			str = new String[] { "" };
		else
			str = strurl.split(",");
		String projectName = Info.currentActivity.getResources().getString(
				R.string.project_name);
		if (str[0].equals("00")) {
			IntentActivity(result);

		} else if (str[0].equals("01")) {
			// 强制更新
			updataUrl = str[2] + projectName;

			dialog("客户端有功能性更新，需重新下载安装客户端才能使用！");
		} else if (str[0].equals("02")) {
			// 体验性更新
			updataUrl = str[2] + projectName;

			dialogno("客户端有体验性更新，如需体验，可下载最新客户端！", result);
		} else {
			dialogerro("客户端出现错误，请卸掉本地版本之后，重新安装最新版本 。");
		}
	}

	protected void dialogfinish(String name) {
		// Non-cancelable notice whose confirm button releases the reader, finishes the current
		// activity and kills the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Info.currentActivity);
		builder.setMessage(name);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				swiper.deleteCSwiper();			
				Info.currentActivity.finish();

				android.os.Process.killProcess(android.os.Process.myPid());

			}
		});

		builder.create().show();
	}

	// 强制更新
	public void dialog(String name) {
		// Forced update: confirm opens updataUrl with ACTION_VIEW and finishes the current
		// activity, leaving no way on to login.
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
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri uri = Uri.parse(updataUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Info.currentActivity.startActivity(intent);
				Info.currentActivity.finish();
			}
		});

		builder.create().show();
	}

	// 客户端错误，退出应用
	public void dialogerro(String name) {
		// Both confirm and cancel release the reader, finish the activity and kill the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Info.currentActivity);
		builder.setMessage(name);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				swiper.deleteCSwiper();
				android.os.Process.killProcess(android.os.Process.myPid());
				Info.currentActivity.finish();
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				swiper.deleteCSwiper();
				Info.currentActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		builder.create().show();
	}

	private void updateKey(final SaxData.Init result) {

		// The warning text is set only when Info.index is 0. The key step below then uses index as
		// the key position: 0 when key0 is sent first, 1 when the exchange starts at key1.
		if (Info.index == 0) {
			Util.shuakaDialog
					.setText("正在更新密钥，为保证设备正常工作，请勿拔出您的设备或退出应用。");
		}

		// 两秒后再更新密钥，期间不占用主线程
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				InitActivity.keyMap = new HashMap<String, String>();
				InitActivity.keyMap.put("key0", result.getKey0());
				InitActivity.keyMap.put("key1", result.getKey1());
				InitActivity.keyMap.put("key2", result.getKey2());
				InitActivity.keyMap.put("key3", result.getKey3());
				InitActivity.keyMap.put("key4", result.getKey4());

				Info.initFlag = false;

				// When key0 is empty the exchange starts at key1. Example: with no key0, index
				// becomes 1 and the dialog shows 20%.
				if (result.getKey0() != null && result.getKey0().length() > 0) {
					swiper.exchangeAPDU(result.getKey0());
					Info.index = 0;
				} else {
					Info.index = 1;
					Util.shuakaDialog.setText("更新进度  20%");
					swiper.exchangeAPDU(result.getKey1());
				}
			}
		}, 2000);

	}

	public void IntentActivity(SaxData.Init result) {
		Util.closeShuaKaDialog();
		// "0000" and "9002" go straight to login, and "9003" tries an automatic login with the
		// saved user name and password. Any other code shows its description through
		// Util.dialogFinish.
		if (result.getRespCode().equals("0000")) {
			Intent intent = new Intent(Info.currentActivity,
					BpDysjLoginActivity.class);
			Info.currentActivity.startActivity(intent);
			Info.currentActivity.finish();

		} else if (result.getRespCode().equals("9002")) {

			Intent intent = new Intent(Info.currentActivity,
					BpDysjLoginActivity.class);
			Info.currentActivity.startActivity(intent);
			Info.currentActivity.finish();

		} else if (result.getRespCode().equals("9003")) {
			SharedPreferences settings = Info.currentActivity
					.getSharedPreferences(Info.SHAREDNAME, Context.MODE_PRIVATE);
			String uu = settings.getString(Info.SHARED_USER, "");
			String mm = settings.getString(Info.SHARED_PSW, "");
			// The saved password is Base64-decoded and passed to Utils.Des3Decode with the key
			// from Utils.getPswKey. If the UTF-8 conversion throws, mm keeps the stored encoded
			// value.
			if (mm != null && !mm.equals("")) {
				try {

					mm = new String(Utils.Des3Decode(
							Base64.decode(mm, Base64.DEFAULT),
							Utils.getPswKey(Info.currentActivity)), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Without a saved user name the login screen opens; otherwise AsyncUserLogin runs with
			// the terminal ID, user, password and an empty last argument.
			if (uu == null || uu.equals("")) {
				Intent intent = new Intent(Info.currentActivity,
						BpDysjLoginActivity.class);
				Info.currentActivity.startActivity(intent);
				Info.currentActivity.finish();
			} else {
				Util.showLoadingDialog("正在自动登录");
				new AsyncUserLogin(Info.zhongduanid, uu, mm, "");
			}

		} else {
			Util.dialogFinish(result.getRespDesc());
		}

	}

	public void dialogno(String name, final SaxData.Init result) {
		// Optional update: confirm opens updataUrl, releases the reader and kills the process.
		// Cancel goes on to IntentActivity with the same init reply.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Info.currentActivity);
		builder.setMessage(name);
		builder.setTitle("提示");
		builder.setCancelable(false);

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri uri = Uri.parse(updataUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				Info.currentActivity.startActivity(intent);
				swiper.deleteCSwiper();
				Info.currentActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				IntentActivity(result);
			}
		});
		builder.create().show();
	}

	// 确认通知
	public void notifyOK() {
		// Sends code "0000" for the current terminal through AsyncOK.
		AsyncOK ok = new AsyncOK(Info.zhongduanid, "0000");
		ok.execute();
	}

}
