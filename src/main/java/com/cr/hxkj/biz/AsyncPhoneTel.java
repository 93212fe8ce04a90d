/*
 * Sends a mobile top-up paid by card (MobileCharge.Req) and shows the same payment result screen
 * that the purchase flow uses. The constructor builds the XML from the caller's card data, amount,
 * key fields and phone number, escaping each with htmlEncode. It logs a copy with PIN and track2
 * masked, encodes the request and starts the HttpConnection. The reply is parsed with the purchase
 * tag into BpposClass.purchase, a progress dialog opened elsewhere is closed, and
 * Info.currentActivity is replaced by BpDysjPayResultActivity. Failures show Info.cuowu or a
 * timeout text.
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

public class AsyncPhoneTel{
	String urlcontent = "";
	String content = "";
	
	public AsyncPhoneTel(String terminalId, String transType, String transAmt, String currency, 
			String accountNumber, String pin, String track2Data, String phoneNum,
			String mac, String random, String time) {
		
		// The body matches the purchase request apart from the application name and the extra
		// phoneNum element; terminalInFo and merchantId are inserted without escaping.
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<bppos application=\"MobileCharge.Req\" version=\"1.0.0\" "
				+ "sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>"	+ TextUtils.htmlEncode(terminalId) 		+ "</terminalId>"
				+ "<terminalInFo>" 	+ Info.TerminalInfo + "</terminalInFo>"
				+ "<transType>"		+ TextUtils.htmlEncode(transType) 		+ "</transType>" 
				+ "<mac>"	+ TextUtils.htmlEncode(mac) 						+ "</mac>"
				+ "<dynamicKeyData>"	+ TextUtils.htmlEncode(random) + "</dynamicKeyData>"
				+ "<merchantOrderTime>"	+ TextUtils.htmlEncode(time) + "</merchantOrderTime>"
				+ "<merchantOrderId></merchantOrderId>"
				
				+ "<transAmt>"	+ TextUtils.htmlEncode(transAmt) 					+ "</transAmt>"
				+ "<currency>"	+ TextUtils.htmlEncode(currency) 					+ "</currency>"
				+ "<accountNumber>"	+ TextUtils.htmlEncode(accountNumber) 			+ "</accountNumber>"
				+ "<pin>"		+ TextUtils.htmlEncode(pin) 						+ "</pin>"
				+ "<track2Data>" + TextUtils.htmlEncode(track2Data) 				+ "</track2Data>"
				+ "<phoneNum>"	+ TextUtils.htmlEncode(phoneNum)	+ "</phoneNum>"
				+ "<merchantId>"	+ BpposClass.accountLogIn.getMerchantId() + "</merchantId>"
				+ "</bppos>" ;
		
		// Each replace target is rebuilt with htmlEncode, so it matches the concatenated element.
		// For track2Data "123=45" the log line reads "<track2Data>***</track2Data>", while the
		// request still carries the real data.
		try {
			// 日志中隐藏密码和磁道数据
			Utils.getLog("手机充值==>", urlcontent.replace("<pin>" + TextUtils.htmlEncode(pin) + "</pin>", "<pin>***</pin>")
					.replace("<track2Data>" + TextUtils.htmlEncode(track2Data) + "</track2Data>", "<track2Data>***</track2Data>"));
			content = Utils.encode(urlcontent);
			
			// If logging or encoding throws, the catch only prints the trace, so no request is
			// sent and no callback runs.
			doHttpConnection(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手机充值接口的http网络请求处理
	 * @param contentStr
	 */
	private void doHttpConnection(final String contentStr) {

		// 建立连接监听器
		HttpConnectListener connectListener = new HttpConnectListener() {

			/**
			 * 网络请求成功返回数据的处理,并对数据进行解析
			 *
			 */
			@Override
			public void onSuccess(String result) {


				Utils.getLog("结果========>", result);
				// 解析返回的xml
				SaxParser.parserTag = SaxData.PURCHASE;
				SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result,
						new SaxHandler());
				// The top-up reply uses the same PURCHASE parser tag and handler result as a card
				// purchase, so it lands in BpposClass.purchase.
				BpposClass.purchase = saxHandl.getPurchase();

				// 关闭加载框
				Util.closeProgressDialog();

				// Every parsed reply reaches the result screen whatever its respCode; finish()
				// removes the top-up screen from the back stack.
				final Intent intent = new Intent(Info.currentActivity,BpDysjPayResultActivity.class);
	            Info.currentActivity.startActivity(intent);
	            Info.currentActivity.finish();
			}

			/**
			 * 网络请求失败的处理，主要处理超时
			 *
			 */
			@Override
			public void onFail() {
				// 关闭加载框
				Util.closeProgressDialog();

				// 默认通讯超时


				if (Info.cuowu.equals(""))
					Util.dialog("网络连接超时！");
				else{
					// The shared message is cleared once shown, so a later failure without one
					// falls back to the timeout text.
					Util.dialog(Info.cuowu);
					Info.cuowu = "";
				}

			}
		};
		// 参数（建立http连接监听器，网址，请求内容）
		HttpConnection httpconn = new HttpConnection(connectListener, Info.httpURL, contentStr);
		// 开始执行连接
		httpconn.execute();
	}
}
