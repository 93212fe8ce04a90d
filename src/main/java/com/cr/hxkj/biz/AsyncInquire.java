/*
 * Sends a BalanceEnquiry.Req for the given terminal with the card number, PIN, track 2 data, MAC
 * and dynamic key data, and parses the reply into BpposClass.balanceEnquiry. Response code "0000"
 * opens the balance result screen and finishes the current activity. Any other code, or a
 * connection failure, closes the progress dialog and shows an error.
 */
package com.cr.hxkj.biz;

import android.content.Intent;

import com.torsazo.zft.activity.BpDysjYuejieguoActivity;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpConnectListener;
import com.hxcr.net.HttpConnection;
import com.hxcr.sax.SaxData;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

public class AsyncInquire {
	String urlcontent = "";
	String content = "";

	public AsyncInquire(String terminalId, String transType, String currency,
			String accountNumber, String pin, String track2Data, String time,
			String mac, String random) {
		// Terminal info comes from Info.TerminalInfo and merchantOrderId is sent empty. The
		// merchant ID is read from BpposClass.accountLogIn, which must already be set by a login.
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><bppos application=\"BalanceEnquiry.Req\" version=\"1.0.0\" sendTime=\""
				+ Utils.getSendTime()
				+ "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>"
				+ terminalId
				+ "</terminalId>"
				+ "<terminalInFo>"
				+ Info.TerminalInfo
				+ "</terminalInFo>"
				+ "<transType>"
				+ transType
				+ "</transType>"
				+ "<mac>"
				+ mac
				+ "</mac>"
				+ "<currency>"
				+ currency
				+ "</currency>"
				+ "<accountNumber>"
				+ accountNumber
				+ "</accountNumber>"
				+ "<dynamicKeyData>"
				+ random
				+ "</dynamicKeyData>"
				+ "<merchantOrderTime>"
				+ time
				+ "</merchantOrderTime>"
				+ "<merchantOrderId></merchantOrderId>"
				+ "<pin>"
				+ pin
				+ "</pin>"
				+ "<track2Data>"
				+ track2Data
				+ "</track2Data>"
				+ "<merchantId>"
				+ BpposClass.accountLogIn.getMerchantId()
				+ "</merchantId>"
				+ "</bppos>";
		try {
			// 请求含卡号、PIN 和磁道数据，只记录终端号
			Utils.getLog("余额查询post", terminalId);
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

				// SaxParser.parserTag is static and is set right before parsing, together with the
				// getter that matches this reply type.
				SaxParser.parserTag = SaxData.BALANCEENQUIRY;
				SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result,
						new SaxHandler());
				BpposClass.balanceEnquiry = saxHandl.getBalanceEnquiry();
				// The progress dialog is closed before the branch, so it is dismissed on both
				// outcomes.
				Util.closeProgressDialog();
				if (BpposClass.balanceEnquiry.getRespCode().equals("0000")) {
					Intent intent = new Intent(Info.currentActivity,
							BpDysjYuejieguoActivity.class);
					Info.currentActivity.startActivity(intent);
					Info.currentActivity.finish();

				} else {
					Util.dialogErro(BpposClass.balanceEnquiry.getRespDesc());
				}

			}

			@Override
			public void onFail() {
				Util.closeProgressDialog();
				// An error text left in Info.cuowu takes precedence over the timeout message and
				// is cleared after it is shown, so the next failure starts from an empty value.
				if (Info.cuowu.equals("")) {
					Util.dialogErro("网络连接超时！");
				} else {
					Util.dialogErro(Info.cuowu);
					Info.cuowu = "";
				}
			}
		};

		HttpConnection connection = new HttpConnection(listener,
				Info.httpURL, contentStr);
		connection.execute();
	}

}
