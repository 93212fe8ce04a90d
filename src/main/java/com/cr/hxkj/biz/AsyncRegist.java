/*
 * Registers a new merchant account (AccountRegist.Req) and, on acceptance, stores the login
 * locally and starts the first image upload. The constructor keeps the mobile number, password and
 * settle account type in fields for the callback, builds and escapes the XML, logs it with the
 * password masked, encodes it and starts the HttpConnection. The listener parses the reply into
 * BpposClass.userInfo. On "0000" it saves the credentials, uploads an image, clears the stored
 * bank data and resets the account state. Other codes and network failures close the loading
 * dialog and show an error.
 */
package com.cr.hxkj.biz;

import android.content.Context;
import android.content.SharedPreferences;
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

public class AsyncRegist{
	String urlcontent = "";
	String content = "";
	/**
	 * Holds the plain password until the success callback encrypts and stores it.
	 */
	String ymima = "";
	/**
	 * The mobile number, which also serves as the stored user name.
	 */
	String user = "";
    String occNo;
    String accountName;
    String idNo;
    String settleAccountType;
	
	public AsyncRegist(String terminalId, String merchantName, String legalManName, String legalManIdcard, String settleAccount, 
			String settleAccountNo, String mobileNum, String accountPwd,String personalMerRegNo,
			String taxNo, String occNo, String settleAccountType, String bankNo){
		
		ymima = accountPwd;
		user = mobileNum;
        this.occNo = occNo;
        accountName = mobileNum;
        idNo = legalManIdcard;
        this.settleAccountType = settleAccountType;
		// merchantId comes from BpposClass.init rather than accountLogIn, so init must be non-null
		// when this runs; the bankNo argument is sent as settleAgency, while the bankNo element is
		// always empty.
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<bppos application=\"AccountRegist.Req\" version=\"1.0.0\" "
				+ "sendTime=\""	+ Utils.getSendTime() 		+ "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>" 	+ TextUtils.htmlEncode(terminalId) 			+ "</terminalId>"
				+ "<terminalInFo>"	+ Info.TerminalInfo 	+ "</terminalInFo>"
				+ "<merchantName>" 	+ TextUtils.htmlEncode(merchantName) 			+ "</merchantName>"
				+ "<legalManName>" 	+ TextUtils.htmlEncode(legalManName) 			+ "</legalManName>"
				+ "<legalManIdcard>" 	+ TextUtils.htmlEncode(legalManIdcard) 	+ "</legalManIdcard>"
				+ "<settleAccount>" 	+ TextUtils.htmlEncode(settleAccount) 	+ "</settleAccount>"
				+ "<settleAccountNo>" 	+ TextUtils.htmlEncode(settleAccountNo) 	+ "</settleAccountNo>"
				+ "<settleAccountType>"	+ TextUtils.htmlEncode(settleAccountType) + "</settleAccountType>"
				+ "<mobileNum>" 		+ TextUtils.htmlEncode(mobileNum)			+ "</mobileNum>"
				+ "<accountPwd>" 		+ TextUtils.htmlEncode(accountPwd)		+ "</accountPwd>"
				+ "<personalMerRegNo>" 	+ TextUtils.htmlEncode(personalMerRegNo) 	+ "</personalMerRegNo>"
				+ "<taxNo>" 			+ TextUtils.htmlEncode(taxNo) 			+ "</taxNo>"
				+ "<occNo>" 			+ TextUtils.htmlEncode(occNo) 			+ "</occNo>"
				+ "<merchantId>"	+ BpposClass.init.getMerchantId() + "</merchantId>"
				
				+ "<settleAgency>" 		+ TextUtils.htmlEncode(bankNo) +"</settleAgency>"
				+ "<bankNo></bankNo>"
				+ "</bppos>";
		
		// The password is masked in the log by matching its htmlEncode form; the request that is
		// sent keeps the real value.
		try {
			// 日志中隐藏密码
			Utils.getLog("注册post", urlcontent.replace("<accountPwd>" + TextUtils.htmlEncode(accountPwd) + "</accountPwd>", "<accountPwd>***</accountPwd>"));
			content = Utils.encode(urlcontent);
			
			doHttpConnection(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册接口的http网络请求处理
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
				SaxParser.parserTag = SaxData.UserInfo;
				SaxHandler saxHandl = (SaxHandler) SaxParser
						.parserxml(result, new SaxHandler());
				BpposClass.userInfo = saxHandl.getUserInfo();

				// Only "0000" counts as a successful registration; for any other code, userInfo
				// still holds the parsed error reply.
				if (BpposClass.userInfo.getRespCode().equals("0000")) {
					// 先存一下用户名跟密码
                    SharedPreferences settings = Info.currentContext.getSharedPreferences(Info.SHAREDNAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(Info.SHARED_USER, user);
                    // The password is stored 3DES-encoded with a key from Utils.getPswKey, never
                    // in plain text; commit() writes the preferences synchronously before the
                    // upload starts.
                    String mima = Utils.Des3Encode(ymima, Utils.getPswKey(Info.currentContext));
                    editor.putString(Info.SHARED_PSW, mima);
                    editor.commit();
					Info.cc = true;
					
					// 上传图片
                    new AsyncImage(Info.zhongduanid, Info.strname[0], Info.imagelist.get(0), false);

                    // 清除本地银行卡信息
					Info.clearBank();
					
					
					// 重置账户状态

                    BpposClass.userInfo.setAccountStatus("0");
                    // The new account is marked with status "0" and the settle account type sent
                    // in the request, because the reply may not carry these values.
                    BpposClass.userInfo.setSettleAccountType(settleAccountType);
					if (BpposClass.init != null) {
						// Sets the shared init reply's respCode to "9003" only when init exists,
						// which changes what later checks of that code see.
						BpposClass.init.setRespCode("9003");
						
					}
					
					
				}else{
					// On a rejected registration the loading dialog is closed before the server's
					// respDesc is shown with a retry hint.
					Util.closeLoadingDialog();

					Util.dialogErro(BpposClass.userInfo.getRespDesc() + "，请重试");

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
