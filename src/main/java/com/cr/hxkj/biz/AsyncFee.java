/*
 * Queries the fee for a transaction before payment. The constructor builds a QueryFee request from
 * the terminal, transaction type, amount, account number, send time and second account name, adds
 * the static terminal info and the logged-in merchant id, and sends it. On a 0000 reply it opens
 * the pay screen, passing the fee and the isNeedNameID flag as extras. Otherwise it shows the
 * reply description.
 */
package com.cr.hxkj.biz;

import android.content.Intent;
import android.text.TextUtils;

import com.torsazo.zft.activity.BpDysjPayActivity;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpConnectListener;
import com.hxcr.net.HttpConnection;
import com.hxcr.sax.SaxData;
import com.hxcr.sax.SaxHandler;
import com.hxcr.sax.SaxParser;

public class AsyncFee {
	String urlcontent = "";
	String content = "";
	public AsyncFee(String terminalId,String transType,String transAmt,String accountNumber,
					String time,String acccount2Name){
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				   + "<bppos application=\"QueryFee.Req\" version=\"1.0.0\" "
				   + "sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"" + "1.0.0" + "\">"
				   + "<terminalId>" + xmlText(terminalId) + "</terminalId><terminalInFo>" + Info.TerminalInfo + "</terminalInFo>"
				   + "<transType>" + xmlText(transType) + "</transType><transAmt>" + xmlText(transAmt) + "</transAmt>"
				   + "<currency>156</currency><accountNumber>" + xmlText(accountNumber) + "</accountNumber><sendTime>"
				   +xmlText(time) + "</sendTime>" + "<merchantId>" + BpposClass.accountLogIn.getMerchantId() + "</merchantId>"
				   + "<acccount2Name>" + xmlText(acccount2Name) + "</acccount2Name></bppos>";
		try {
			Utils.getLog("手续费post", urlcontent);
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
		HttpConnectListener listener = new HttpConnectListener() {
			@Override
			public void onSuccess(String result) { 
				Utils.getLog("结果========>", result);
				SaxParser.parserTag = "QueryFee";
				SaxData.QueryFee fee =  ((SaxHandler)SaxParser.parserxml(result, new SaxHandler())).getQueryFee();
				Util.closeLoadingDialog();
				// The constant is on the left, so a null respCode lands in the error branch
				// instead of throwing.
				if("0000".equals(fee.getRespCode())){
					// The pay screen is started from whichever activity last stored itself in
					// Info.currentActivity, for example in its onResume.
					Intent intent = new Intent(Info.currentActivity,BpDysjPayActivity.class);
					intent.putExtra("fee", fee.getFee());
					intent.putExtra("isNeedNameID", fee.getIsNeedNameID());
					Info.currentActivity.startActivity(intent);
				}else{
					Util.dialogErro(fee.getRespDesc());
				}
			
			}
		 
			@Override
			public void onFail() {
				Util.closeLoadingDialog();
				if(Info.cuowu.equals("")){
					// Failures use Util.dialog rather than dialogErro; a pending Info.cuowu text
					// is shown once and then reset to empty.
					Util.dialog("网络连接超时！");
				}else{
					Util.dialog(Info.cuowu);
					Info.cuowu = "";
				}
			}
		};
		HttpConnection connection = new HttpConnection(listener, Info.httpURL, contentStr);
		connection.execute();			
	
	}
	
}
