/*
 * Sends a Transfer.Req and shows its result. The constructor writes the first account's number,
 * PIN and track 2 data, the second account number and account name, the amount, fee (as misc), mac
 * and dynamic key into XML. It logs the XML with PIN and track data masked, encodes it and posts
 * it through doHttpConnection. The merchant id is read from BpposClass.accountLogIn, which a login
 * must already have set. Replies are parsed into the static BpposClass.purchase before
 * BpDysjPayResultActivity opens; failures show a dialog.
 */
package com.cr.hxkj.biz;

import android.content.Intent;
import android.text.TextUtils;

import com.torsazo.zft.activity.BpDysjPayResultActivity;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpConnectListener;
import com.hxcr.net.HttpConnection;
import com.hxcr.sax.SaxData;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

public class AsyncZhuan {
	String urlcontent = "";
	String content = "";

	public AsyncZhuan(String terminalId, String transType, String currency,
			String transAmt, String accountNumber, String pin,
			String track2Data, String accountNumber2, String accountName,
			String mac, String random, String time, String fee,String userName,String idCard) {
		// userName, accountName and idCard are HTML-escaped and other values go in raw;
		// merchantOrderId is always empty.
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<bppos application=\"Transfer.Req\" version=\"1.0.0\" sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>" + terminalId + "</terminalId>" + "<terminalInFo>" + Info.TerminalInfo + "</terminalInFo>"
				+ "<transType>" + transType + "</transType>" + "<mac>" + mac+ "</mac>"
				+ "<dynamicKeyData>" + random + "</dynamicKeyData><merchantOrderTime>" + time+"</merchantOrderTime>"
				+ "<merchantOrderId></merchantOrderId>" + "<currency>"+ currency + "</currency>" + "<transAmt>" + transAmt + "</transAmt>"
				+ "<accountNumber>" + accountNumber +"</accountNumber><userName>"+ TextUtils.htmlEncode(userName)+"</userName>" + "<pin>" + pin
				+ "</pin><track2Data>" + track2Data + "</track2Data>" + "<accountNumber2>" + accountNumber2 + "</accountNumber2>"
				+ "<accountName>" + TextUtils.htmlEncode(accountName) + "</accountName>"
				
				+"<misc>" + fee + "</misc><idCard>"+ TextUtils.htmlEncode(idCard) +"</idCard>"
				+ "<merchantId>" + BpposClass.accountLogIn.getMerchantId() + "</merchantId>"
						+ "</bppos>";
		
		// If logging or encoding throws, the exception is only printed and no request goes out.
		try {
			// PIN and track data are masked in the logged request
			Utils.getLog("转账post",urlcontent.replace("<pin>" + pin + "</pin>", "<pin>***</pin>")
					.replace("<track2Data>" + track2Data + "</track2Data>", "<track2Data>***</track2Data>"));
			content = Utils.encode(urlcontent);
			doHttpConnection(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doHttpConnection(String contentStr) {
		HttpConnectListener listener = new HttpConnectListener() {

			// 得到请求数据后的回调方法
			public void onSuccess(String result) {
				Utils.getLog("结果========>",result);
				// The reply reuses the PURCHASE parse tag and BpposClass.purchase, so a transfer
				// result replaces any earlier purchase result.
				SaxParser.parserTag = SaxData.PURCHASE;
				SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result,
						new SaxHandler());
				BpposClass.purchase = saxHandl.getPurchase();
				Util.closeProgressDialog();
				Intent intent = new Intent(Info.currentActivity,
						BpDysjPayResultActivity.class);
				Info.currentActivity.startActivity(intent);
				Info.currentActivity.finish();
			}

			// 请求数据失败后的回调方法
			public void onFail() {
				Util.closeProgressDialog();
				// An empty Info.cuowu means a generic timeout message; a set message is shown once
				// and then reset to empty.
				if (Info.cuowu.equals("")) {
					Util.dialog("网络连接超时！");
				} else {
					Util.dialog(Info.cuowu);
					Info.cuowu="";
				}
			}
		};
		HttpConnection connection = new HttpConnection(listener, Info.httpURL, contentStr);
		connection.execute();

	}

}
