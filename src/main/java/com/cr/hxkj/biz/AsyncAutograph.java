/*
 * Uploads a signature picture: the constructor builds a PicUpload request from the terminal,
 * picture type, picture data and the logged-in merchant id, then sends it while a loading dialog
 * shows. A reply code of 0000 opens the success dialog. Any other code shows the reply description
 * with a retry hint, and a network failure shows Info.cuowu or a timeout notice.
 */
package com.cr.hxkj.biz;

import android.text.TextUtils;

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

public class AsyncAutograph {

	String urlcontent ="";
	String content = "";
	public AsyncAutograph(String terminalId,String picType,String picData){
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
			   + "<bppos application=\"PicUpload.Req\" version=\"1.0.0\" "
			   + "sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"" + "1.0.0" + "\">"
			   + "<terminalId>" + xmlText(terminalId) + "</terminalId><picType>" + xmlText(picType) + "</picType>"
			   + "<merchantId>" + BpposClass.accountLogIn.getMerchantId() + "</merchantId>"
			   + "<picBuffer>" + xmlText(picData) + "</picBuffer></bppos>";
		try {
			Utils.getLog("PicUploadpost", urlcontent);
		content = Utils.encode(urlcontent);
		doHttpConnection(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static String xmlText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
	private void doHttpConnection(final String contentStr){
		Util.showLoadingDialog("正在上传签名");
		HttpConnectListener listener = new HttpConnectListener() {
			@Override
			public void onSuccess(String result) { 
				Utils.getLog("结果========>", result);
				// The parse tag is a shared static, so each callback sets it immediately before
				// its own parse.
				SaxParser.parserTag = SaxData.SettBankList;

				SaxData.TwoRes saxData =  ((SaxHandler)SaxParser.parserxml(result, new SaxHandler())).getTwoRes();
				Util.closeLoadingDialog();
				if(saxData.getRespCode().equals("0000")){
					Util.showCSDialog(R.layout.cg_dialog, "qianming", "签名上传成功！", "您的订单签名上传成功。");
				}else{
					Util.dialogErro(saxData.getRespDesc()+"，请重试");
				}
				
			}
		 
			@Override
			public void onFail() {
				Util.closeLoadingDialog();
				// An empty Info.cuowu selects the timeout text; a set one is shown and then
				// cleared.
				if(Info.cuowu.equals("")){
					Util.dialogErro("网络连接超时！");
				}else{
					Util.dialogErro(Info.cuowu);
					Info.cuowu = "";
				}
			}
		};
		HttpConnection connection = new HttpConnection(listener, Info.httpURL, contentStr);
		connection.execute();			
	}
}
