/*
 * Polls the account review status: the constructor builds an AccountEnquiry request for a terminal
 * and merchant and sends it. The listener parses the reply and reacts to the status code. Status 2
 * reports a failed review and refreshes the user center, and 0 asks the user to retry later.
 * Status 1 marks the account approved in the shared login record, stops the shared refresh timer
 * and refreshes the user center. Failures show the pending Info.cuowu message or a timeout notice.
 */
package com.cr.hxkj.biz;

import android.text.TextUtils;

import com.torsazo.zft.activity.BpDysjUserCenterActivity;
import com.torsazo.zft.activity.MyApplication;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpConnectListener;
import com.hxcr.net.HttpConnection;
import com.hxcr.sax.SaxData;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

public class AsyncAccountInquire {
	HttpConnection connection;
	String urlcontent = "";
	String content = "";
	String accontType = null;
	BpDysjUserCenterActivity userCenter;
	String merChantId;

	public AsyncAccountInquire(BpDysjUserCenterActivity userCenter, String terminalId, String merChantId) {
		this.userCenter = userCenter;
		this.merChantId = merChantId;
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><bppos application=\"AccountEnquiry.Req\" version=\"1.0.0\" sendTime=\""
				+ Utils.getSendTime()
				+ "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>"
				+ xmlText(terminalId)
				+ "</terminalId><merchantId>"
				+ xmlText(merChantId) + "</merchantId></bppos>";

		// Building and sending happen inside this try, so any exception is only printed and no
		// request goes out.
		try {
			Utils.getLog("状态查询post", urlcontent);
			content = Utils.encode(urlcontent);
			doHttpConnection(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String xmlText(String s) {
		// TextUtils.htmlEncode turns characters such as < and & into entities so they cannot break
		// the XML; null stays null, and concatenation then writes the text null.
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	private void doHttpConnection(final String contentStr) {
		Util.showLoadingDialog("正在刷新状态");
		HttpConnectListener listener = new HttpConnectListener() {

			@Override
			public void onSuccess(String result) {
				Util.closeLoadingDialog();
				Utils.getLog("状态刷新====>", result);
				SaxParser.parserTag = SaxData.AccountInquire;
				SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result, new SaxHandler());
				SaxData.AccountInquire accountInfo = saxHandl.getAccountInquire();
				// A status other than 0, 1 or 2 matches no branch, so only the loading dialog
				// closes.
				if (accountInfo.getAccountStatus().equals("2")) {

					Util.showToastMsg("账号审核失败");
					userCenter.updateUI();
				} else if (accountInfo.getAccountStatus().equals("0")) {

					Util.showToastMsg("账号正在审核中,请60秒后重试");
				} else if (accountInfo.getAccountStatus().equals("1")) {
					// 更新界面数据,关闭timer
					userCenter.isUpdate = true;
					Util.showToastMsg("账号已通过审核");
					// Once approval is seen the timer is cancelled and cleared so polling stops.
					// 倒计时走完时用户中心已清掉计时器
					if (MyApplication.freshTimer != null) {
						MyApplication.freshTimer.cancel();
					}
					MyApplication.freshTimer = null;
					// 倒计时归零，用户中心的刷新循环随之停止
					MyApplication.currentTime = 0;
					// The approved status goes to whichever login record exists: accountLogIn when
					// set, otherwise userInfo.
					if (BpposClass.accountLogIn != null) {
						BpposClass.accountLogIn.setAccountStatus("1");
					} else {
						BpposClass.userInfo.setAccountStatus("1");
					}
					userCenter.updateUI();
				}
			}

			@Override
			public void onFail() {
				Util.closeLoadingDialog();
				if (Info.cuowu.equals("")) {
					Util.dialogErro("网络连接超时,请重试");
				} else {
					Util.dialogErro(Info.cuowu);
					// The message is cleared after it is shown so a later failure does not repeat
					// it; an empty message selects the default timeout text.
					Info.cuowu = "";
				}
			}
		};
		connection = new HttpConnection(listener, Info.httpURL, contentStr);
		connection.execute();
	}

	/**
	 * 取消网络连接
	 */
	public void cancelConnect() {
		if (!connection.isCancelled()) {
			connection.cancel(true);
		}
	}

}
