/*
 * Requests one page of the merchant's order list and opens OrderActivity when the server accepts.
 * The constructor builds an EnquiryList.Req from the terminal id, the page number and the
 * logged-in merchant id, encodes it and starts the HttpConnection. The listener parses the reply
 * into BpposClass.zongshu, closes the loading dialog, and branches on respCode. Network failures
 * show Info.cuowu, or a timeout text when it is empty, and then clear it.
 */
package com.cr.hxkj.biz;

import android.content.Intent;

import com.torsazo.zft.order.OrderActivity;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpConnectListener;
import com.hxcr.net.HttpConnection;
import com.hxcr.sax.SaxData;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

public class AsyncOrderList {
	String urlcontent = "";
	String content = "";
	
	/**
	 * curPage is inserted as given, so the caller sets which page is requested; merchantId needs
	 * BpposClass.accountLogIn to be set already.
	 */
	public AsyncOrderList(String terminalId, String curPage){
		
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<bppos application=\"EnquiryList.Req\" version=\"1.0.0\" " 
				+ "sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>"+ terminalId 			+ "</terminalId>"
				+ "<curPage>"	+ curPage				+ "</curPage>"
				
				+ "<merchantId>"	+ BpposClass.accountLogIn.getMerchantId() + "</merchantId>"
				+ "</bppos>";
				
		
		try {
			content = Utils.encode(urlcontent);
			// 开始异步请求
			doHttpConnection(content);
		} catch (Exception e) {
			// An exception here is only printed; no request is sent and the loading dialog is
			// never shown.
			e.printStackTrace();
		}
	}

	/**
	 * 订单列表接口的http网络请求处理
	 * @param contentStr
	 */
	private void doHttpConnection(final String contentStr) {

        Util.showLoadingDialog("正在获取订单列表");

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
                SaxParser.parserTag = SaxData.EnquiryListNODE;
                SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result, new SaxHandler());
                // The parsed page overwrites BpposClass.zongshu on every reply, success or not, so
                // the shared value always reflects the latest response.
                BpposClass.zongshu = saxHandl.getZongshu();

                // 关闭加载框
                Util.closeLoadingDialog();

                // Only respCode "0000" leads to OrderActivity, started from Info.currentActivity;
                // otherwise the server's respDesc is shown and the current screen stays.
                if (BpposClass.zongshu.getRespCode().equals("0000")) {

                    // 跳转订单列表界面
                    Intent intent = new Intent(Info.currentActivity, OrderActivity.class);
                    Info.currentActivity.startActivity(intent);
                }else
                {
                    Util.dialogErro(BpposClass.zongshu.getRespDesc());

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
                else{
                    // Clearing the shared message makes the next failure without one show the
                    // timeout text.
                    Util.dialogErro(Info.cuowu);
                    Info.cuowu = "";
                }
            }
        };
        // 参数（建立http连接监听器，网址，请求内容）
        HttpConnection httpconn = new HttpConnection(connectListener,
                Info.httpURL, contentStr);
        // 开始执行连接
        httpconn.execute();
	}
}
