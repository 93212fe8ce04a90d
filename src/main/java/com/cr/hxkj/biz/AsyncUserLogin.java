/*
 * Logs an account in and routes the user to the next screen. The constructor builds an
 * AccountLogIn.Req XML body, logs it, encodes it with Utils.encode and passes it to
 * doHttpConnection, which posts it to Info.httpURL with a listener. The listener parses the reply
 * into the static BpposClass.accountLogIn. A respCode of "0000" saves the credentials and picks an
 * activity from loginFrom and the account type and status; any other code shows the error or
 * clears the saved credentials. The callbacks use static Info state set elsewhere, mainly
 * currentActivity and currentContext.
 */
package com.cr.hxkj.biz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torsazo.zft.activity.BpDysjLoginActivity;
import com.torsazo.zft.activity.BpDysjUserCenterActivity;
import com.torsazo.zft.activity.MainActivity;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpConnectListener;
import com.hxcr.net.HttpConnection;
import com.hxcr.sax.SaxData;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

public class AsyncUserLogin {
	String urlcontent = "";
	String content = "";
	/**
	 * Plain password kept until a successful reply, when it is encoded and saved.
	 */
	String ymima = "";
	String name = "";
	/**
	 * Caller tag that drives the dialogs and the failure path: "OK" and "regist" show a loading
	 * dialog, and "OK" reports errors in a dialog. Any other value clears the saved credentials or
	 * returns to the login screen instead.
	 */
	String loginFrom = "";
	String devicesId;

	public AsyncUserLogin(String terminalId, String accountname,
			String accountPwd, String loginFrom) {
		ymima = accountPwd;
		name = accountname;
		this.loginFrom = loginFrom;
		devicesId = terminalId;
		Utils.getCR();
		Info.isTimeOut = false;
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<bppos application=\"AccountLogIn.Req\" version=\"1.0.0\" sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>" + terminalId + "</terminalId>" + "<terminalInFo>" + Info.TerminalInfo+ "</terminalInFo>"
				+"<accountName>"+ TextUtils.htmlEncode(accountname) + "</accountName>"
				+ "<accountPwd>" + TextUtils.htmlEncode(accountPwd)+ "</accountPwd>"
				+ "<merchantId>" + BpposClass.init.getMerchantId() + "</merchantId>"
				+ "</bppos>";
		// If logging or encoding throws, the exception is only printed, so no request is sent and
		// neither callback runs.
		try {
			// the password is masked in the logged request
			Utils.getLog("登录post", urlcontent.replace("<accountPwd>" + TextUtils.htmlEncode(accountPwd) + "</accountPwd>", "<accountPwd>***</accountPwd>"));
			content = Utils.encode(urlcontent);
			doHttpConnection(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doHttpConnection(String contentStr) {
		
		if(loginFrom.equals("OK")||loginFrom.equals("regist")){
			Util.showLoadingDialog("正在登录");
		}
		
		HttpConnectListener listener = new HttpConnectListener() {

			// 得到请求数据后的回调方法
			public void onSuccess(String result) {
				Utils.getLog("结果========>", result);
				// parserTag is static, so it is set to ACCOUNTLOGIN right before each parse rather
				// than keeping whatever an earlier request left.
				SaxParser.parserTag = SaxData.ACCOUNTLOGIN;
				SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result,
						new SaxHandler());
				BpposClass.accountLogIn = saxHandl.getaccountLogIn();
				Util.closeLoadingDialog();
				if (BpposClass.accountLogIn.getRespCode().equals("0000")) {
					Info.zhongduanid = devicesId;
					if (Info.currentActivity2 != null) {
						Info.currentActivity2.finish();
					}
					SharedPreferences settings = Info.currentContext.getSharedPreferences(Info.SHAREDNAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(Info.SHARED_USER ,name);
					// The password is stored Des3-encoded with the key from Utils.getPswKey, while
					// the user name is stored as entered; commit writes both before navigation
					// starts.
					String mima = Utils.Des3Encode(ymima,Utils.getPswKey(Info.currentContext));
					editor.putString(Info.SHARED_PSW , mima);
					editor.commit();
					
					if(loginFrom.equals("regist")){
						Intent intent = new Intent(Info.currentActivity,
								BpDysjUserCenterActivity.class);
						Info.currentActivity.startActivity(intent);
						Info.currentActivity.finish();
						if(Info.currentActivity2 != null){
							Info.currentActivity2.finish();
						}
					}else{
						// Account types "1" and "2" route alike: status "1" opens MainActivity,
						// and any other status sets Info.ciaozt to "sub" and opens the user
						// center. For any other type no activity is started.
						if(BpposClass.accountLogIn.getAccountType().equals("1")){
							if(BpposClass.accountLogIn.getAccountStatus().equals("1")){
								Intent intent = new Intent(Info.currentActivity,
										MainActivity.class);
								Info.currentActivity.startActivity(intent);
								Info.currentActivity.finish();
							}else{
								Info.ciaozt = "sub";
								Intent intent = new Intent(Info.currentActivity,
										BpDysjUserCenterActivity.class);
								Info.currentActivity.startActivity(intent);
								Info.currentActivity.finish();
							}
						}else if(BpposClass.accountLogIn.getAccountType().equals("2")){
							if(BpposClass.accountLogIn.getAccountStatus().equals("1")){
								Intent intent = new Intent(Info.currentActivity,
										MainActivity.class);
								Info.currentActivity.startActivity(intent);
								Info.currentActivity.finish();
							}else{
								Info.ciaozt = "sub";
								Intent intent = new Intent(Info.currentActivity,
										BpDysjUserCenterActivity.class);
								Info.currentActivity.startActivity(intent);
								Info.currentActivity.finish();
								}
							}
					}
					
				} else {
					if (loginFrom.equals("OK")) {
						Util.dialogErro(BpposClass.accountLogIn.getRespDesc());
					} else {
						// A rejected non-"OK" login wipes the saved name and password and returns
						// to the login activity.
						SharedPreferences settings = Info.currentContext.getSharedPreferences(Info.SHAREDNAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(Info.SHARED_USER ,"");
						editor.putString(Info.SHARED_PSW , "");
						editor.commit();
						Intent intent = new Intent(Info.currentActivity,
								BpDysjLoginActivity.class);
						Info.currentActivity.startActivity(intent);
						Info.currentActivity.finish();
					}
				}

			}

			// 请求数据失败后的回调方法
			public void onFail() {
				Util.closeLoadingDialog();
				// Info.cuowu holds error text set outside this class; empty means none, so a
				// timeout message is shown, worded differently for "OK".
				if (Info.cuowu.equals("")) {
					if(loginFrom.equals("OK")){
						Util.dialogErro("网络连接超时,请重试");
					}
					else{
						Util.dialogErro("网络连接超时！");
					}
				} else {
					if (loginFrom.equals("OK")) {
						Util.dialogErro(Info.cuowu);
						Info.cuowu="";
					} else {
						// The text is reset so a later failure does not repeat it; non-"OK"
						// callers go back to the login screen without a dialog.
						Info.cuowu="";
						Intent intent = new Intent(Info.currentActivity,
								BpDysjLoginActivity.class);
						Info.currentActivity.startActivity(intent);
						Info.currentActivity.finish();
					}
				}
			}
		};
		HttpConnection connection = new HttpConnection(listener, Info.httpURL, contentStr);
		connection.execute();

	}
}
