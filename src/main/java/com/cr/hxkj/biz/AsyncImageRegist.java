/*
 * Runs the registration image step off the main thread. onPreExecute shows a loading dialog.
 * doInBackground reads the first Info.imagenubmer paths in Info.strlujing, shrinks each with
 * Utils.decodeByUIL, re-encodes it as JPEG and appends the Base64 text to Info.imagelist.
 * onPostExecute then constructs an AsyncRegist with the form values held in the fields. The list
 * is only appended to, so the caller must set the count and clear the list first, as
 * BpDysjApplyMERActivity.submit does.
 */
package com.cr.hxkj.biz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

import java.io.ByteArrayOutputStream;

public class AsyncImageRegist extends AsyncTask<Integer, Integer, String> {
	private BitmapFactory.Options opts = new BitmapFactory.Options();
	/**
	 * Form values stay unchanged from the constructor until onPostExecute passes them, in the same
	 * order, to AsyncRegist.
	 */
	private String terminalId;
	private String merchantName;
	private String legalManName;
	private String legalManIdcard;
	private String settleAccount;
	private String settleAccountNo;
	private String mobileNum;
	private String accountPwd;
	private String personalMerRegNo;
	private String taxNo;
	private String occNo;
	private String settleAccountType;
	private String bankNo;

	public AsyncImageRegist(String terminalId, String merchantName,
			String legalManName, String legalManIdcard, String settleAccount,
			String settleAccountNo, String mobileNum, String accountPwd,
			String personalMerRegNo, String taxNo, String occNo,
			String settleAccountType, String bankNo) {
		opts.inSampleSize = 4;
		this.terminalId = terminalId;
		this.merchantName = merchantName;
		this.legalManName = legalManName;
		this.legalManIdcard = legalManIdcard;
		this.settleAccount = settleAccount;
		this.settleAccountNo = settleAccountNo;
		this.mobileNum = mobileNum;
		this.accountPwd = accountPwd;
		this.personalMerRegNo = personalMerRegNo;
		this.taxNo = taxNo;
		this.occNo = occNo;
		this.settleAccountType = settleAccountType;
		this.bankNo = bankNo;
	}

	// 该方法运行于线程(后台线程执行)
	@Override
	protected String doInBackground(Integer... params) {

		// Index i ties Info.strlujing[i] to position i of Info.imagelist when the list starts
		// empty. Base64.DEFAULT output contains line breaks, unlike the NO_WRAP encoding used in
		// Utils.encode.
		for (int i = 0; i < Info.imagenubmer; i++) {
			
			//with UIL 
			Info.imagelist.add(Base64.encodeToString(Bitmap2Bytes(Utils.decodeByUIL(Info.strlujing[i])), Base64.DEFAULT));
		}
		// The encoded images travel through Info.imagelist, not through this return value.
		return null;
	}

	// 该方法运行于主线程,后台任务完成后提交注册
	@Override
	protected void onPostExecute(String result) {
		new AsyncRegist(terminalId, merchantName, legalManName, legalManIdcard,
				settleAccount, settleAccountNo, mobileNum, accountPwd,
				personalMerRegNo, taxNo, occNo, settleAccountType, bankNo);
	}

	@Override
	//该方法运行于主线程(主线程执行)
	protected void onPreExecute() {
		Util.showLoadingDialog("正在注册");
	}

	/**
	 * JPEG at quality 50, lower than the 100 in AsyncImageUpload, so registration images come out
	 * smaller and lossier.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return baos.toByteArray();
	}

}
