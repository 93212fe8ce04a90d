/*
 * Fetches the details of one transaction and opens the order detail screen when the server accepts
 * the request. The constructor builds an Enquiry.Req from the terminal id, transaction id and type
 * plus the logged-in merchant id, then starts the HttpConnection. The listener parses the reply
 * into the shared BpposClass.enquiryOrder, closes the loading dialog, and either starts
 * BpDysjOrderDesActivity from Info.currentActivity or shows the server's error. On failure it
 * shows the pending Info.cuowu message or a timeout text.
 */
package com.cr.hxkj.biz;

import android.content.Intent;

import com.torsazo.zft.activity.BpDysjOrderDesActivity;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpConnectListener;
import com.hxcr.net.HttpConnection;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

public class AsyncOrderDes {
	String urlcontent = "";
	String content = "";

	/**
	 * transType is kept here so the success callback can copy it onto the parsed order.
	 */
	private String transType;

	public AsyncOrderDes(String terminalId, String transType, String transId) {

		this.transType = transType;
		// merchantId is read from BpposClass.accountLogIn, so that object must be set before this
		// constructor runs.
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<bppos application=\"Enquiry.Req\" version=\"1.0.0\" "
				+ "sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>"	+ terminalId			+ "</terminalId>"
				+ "<merchantId>"	+ BpposClass.accountLogIn.getMerchantId() + "</merchantId>"
				+ "<transId>" + transId + "</transId>"
				+ "<transType>" + transType + "</transType>"
				+ "</bppos>" ;

		try {
			Utils.getLog("OrderDes======>", urlcontent);
			content = Utils.encode(urlcontent);

			// 开始异步请求
			doHttpConnection(content);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 订单详情接口的http网络请求处理
	 *
	 * @param contentStr
	 *            参数：请求内容
	 */
	private void doHttpConnection(final String contentStr) {

		Util.showLoadingDialog("正在获取订单详情");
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
					SaxParser.parserTag = "EnquiryOrder";
					SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result, new SaxHandler());
					BpposClass.enquiryOrder = saxHandl.getEnquiryOrder();
					// The parsed order replaces the shared one; it gets the transType that was
					// sent in the request.
					BpposClass.enquiryOrder.setTransType(transType);

					// 关闭加载框
					Util.closeLoadingDialog();

					// Only "0000" opens the detail screen. Any other code shows respDesc with no
					// retry hint.
					if(BpposClass.enquiryOrder.getRespCode().equals("0000")){
						Intent intent = new Intent(Info.currentActivity, BpDysjOrderDesActivity.class);
						Info.currentActivity.startActivity(intent);
					}else{
						Util.dialogErro(BpposClass.enquiryOrder.getRespDesc());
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
					Util.dialogErro("网络连接超时！");
				else {
					// Reset after display so a stale message is not shown for a later timeout.
					Util.dialogErro(Info.cuowu);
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
