/*
 * Opens card payment acceptance for the logged-in merchant (OpenPurchase.Req) and, on success,
 * uploads a card image and updates the cached account. The constructor keeps the merchant name,
 * account name and number and the image data in fields for the callback. It then builds and
 * escapes the XML, logs it, encodes it and starts the HttpConnection. The listener parses the
 * reply into BpposClass.openPurchase and branches on respCode. Errors and network failures close
 * the loading dialog and show a message with a retry hint.
 */
package com.cr.hxkj.biz;

import android.text.TextUtils;

import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpConnectListener;
import com.hxcr.net.HttpConnection;
import com.hxcr.sax.SaxData;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

public class AsyncShouKuanKT{
	String urlcontent = "";
	String content = "";
	private String accountNo;
		private String accoutName;
		private String merchantName;
		/**
		 * Image data that is uploaded only after the server accepts the request.
		 */
		private String picBuffer;
	
	public AsyncShouKuanKT(String terminalId, String merchantName, String accountName, String accountNo, String picBuffer, String bankNo){
		this.accountNo = accountNo;
		this.accoutName = accountName;
		this.merchantName = merchantName;
		this.picBuffer = picBuffer;
		Utils.getCR();
		
		// The body holds its own sendSeqId element set to the current time in milliseconds, while
		// the attribute stays at 1.0.0. The settle account number goes in the element spelled
		// setttleAccountNo, and merchantId is taken from accountLogIn.
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<bppos application=\"OpenPurchase.Req\" version=\"1.0.0\" "
				+ "sendTime=\""	+ Utils.getSendTime() 		+ "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>" 	+ TextUtils.htmlEncode(terminalId) 			+ "</terminalId>"
				+ "<terminalInFo>"	+ Info.TerminalInfo 	+ "</terminalInFo>"
				+ "<sendSeqId>" 		+ System.currentTimeMillis() + "</sendSeqId>"
				+ "<merchantName>" 	+ TextUtils.htmlEncode(merchantName) 			+ "</merchantName>"
				+ "<settleAccountName>" + TextUtils.htmlEncode(accountName) 		+ "</settleAccountName>"
				+ "<setttleAccountNo>" 	+ TextUtils.htmlEncode(accountNo) 	+ "</setttleAccountNo>"
				
				+ "<bankNo>"	+ TextUtils.htmlEncode(bankNo) 			+ "</bankNo>"
				
				+ "<merchantId>"	+ BpposClass.accountLogIn.getMerchantId() + "</merchantId>"
				
				+ "</bppos>"
				;
		
		// An exception while logging or encoding is only printed, so no request is sent and no
		// callback runs.
		try {
			Utils.getLog("shoukuan", urlcontent);
			content = Utils.encode(urlcontent);
			
			doHttpConnection(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收款开通接口的http网络请求处理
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
				Utils.getLog("netResult", Info.netResult);
				// 解析返回的xml
				SaxParser.parserTag = SaxData.OpenPurchase;
				// parserTag is set first because SaxParser reads it statically to decide which
				// result getOpenPurchase returns.
				SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result, new SaxHandler());
				BpposClass.openPurchase = saxHandl.getOpenPurchase();
				
				// Only "0000" starts the upload of picBuffer under the name "card" with flag true
				// and updates the cached login.
				if (BpposClass.openPurchase.getRespCode().equals("0000")) {
					// 上传图片
                    new AsyncImage(Info.zhongduanid, "card", picBuffer, true);
                    // 設置賬戶狀態
                    BpposClass.accountLogIn.setAccountStatus(BpposClass.openPurchase.getAccountStatus());

                    // 设置一下账户信息里面的商户名称
                    BpposClass.accountLogIn.setMerchantName(merchantName);
                    BpposClass.accountLogIn.setRealName(accoutName);

                    BpposClass.accountLogIn.setSettleAccountNo(accountNo);
                }else{
					// 关闭加载框
					Util.closeLoadingDialog();

                    Util.dialogErro(BpposClass.openPurchase.getRespDesc() + "，请重试");

				}

			}

			/**
			 * 网络请求失败的处理，主要处理超时
			 *
			 */
			@Override
			public void onFail() {
				// 关闭加载框
				Util.closeLoadingDialog();

				// 默认通讯超时


				if (Info.cuowu.equals(""))
					Util.dialogErro("网络连接超时,请重试");
				else{
					Util.dialogErro(Info.cuowu);
					// Cleared once shown, so the next failure without a message shows the timeout
					// text.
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
