/*
 * Resets the password: the constructor builds a FindPwd request from the terminal, phone number,
 * settlement account name and number and the new password, then sends it behind a loading dialog.
 * The parsed reply is stored in the shared static BpposClass.twoRes before its code is checked.
 * Any code reading that field sees this reply until another request replaces it. A 0000 code shows
 * the success dialog, and other codes show the reply description.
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

public class AsyncFindPsw {
	String urlcontent ="";
	String content = "";
	public AsyncFindPsw(String terminalId,String phone,String settleName,String settleNo,String newpsw){
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				   + "<bppos application=\"FindPwd.Req\" version=\"1.0.0\" "
				   + "sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"" + "1.0.0" + "\">"
				   + "<terminalId>" + terminalId + "</terminalId>"
				   + "<terminalInFo>" + Info.TerminalInfo + "</terminalInFo>"
				   + "<merchantId>" + (BpposClass.accountLogIn==null?BpposClass.init.getMerchantId():BpposClass.accountLogIn.getMerchantId()) 
				   + "</merchantId>"
				   + "<phoneNum>" + xmlText(phone) + "</phoneNum>"
				   + "<settleAccountName>" + xmlText(settleName) + "</settleAccountName>"
				   + "<settleAccountNo>" + xmlText(settleNo) + "</settleAccountNo>"
				   + "<pwd>" + xmlText(newpsw) + "</pwd></bppos>";
		try {
			// 请求中含有新密码，不写入日志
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
		Util.showLoadingDialog("正在重置密码");
		HttpConnectListener listener = new HttpConnectListener() {
			@Override
			public void onSuccess(String result) { 
				Utils.getLog("结果========>", result);
				SaxParser.parserTag = SaxData.twores;
				BpposClass.twoRes =  ((SaxHandler)SaxParser.parserxml(result, new SaxHandler())).getTwoRes();
				Util.closeLoadingDialog();
				if(BpposClass.twoRes.getRespCode().equals("0000")){
					Util.showCSDialog(R.layout.cg_dialog, "psw", "密码设置成功！", "新密码设置成功，下次登录请使用新密码。");
				}else{
					Util.dialogErro(BpposClass.twoRes.getRespDesc());
				}
			}
		 
			@Override
			public void onFail() {
				Util.closeLoadingDialog();
				// An empty Info.cuowu picks the timeout text; otherwise that message is shown and
				// reset to empty.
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
