/*
 * Uploads one picture as a PicUpload.Req request. When not in activation mode, it chains uploads
 * of the remaining pictures: each successful reply increments Info.index and constructs a new
 * AsyncImage for the next entry of Info.strname and Info.imagelist until Info.imagenubmer is
 * reached. Progress text, the shared counter and the final authStatus all live in static Info
 * fields. In activation mode a single successful upload sets authStatus to "3" and shows the
 * success dialog.
 */
package com.cr.hxkj.biz;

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

public class AsyncImage {
	String urlcontent = "";
	String content = "";
	boolean IsKaitong = false;

	String accountType = null;

	public AsyncImage(String terminalId, String picType, String picBuffer,
			boolean isKt) {

		IsKaitong = isKt;

		// Info.index is zero-based, so the first upload (index 0) is shown as picture 1.
		// Util.loadingDialog has to exist before this line runs.
		Util.loadingDialog.setText("正在上传第 " + (Info.index + 1) + " 张图片");
		Utils.getLog("===图片大小", (picBuffer.length() / 1024) + "Kb");

		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><bppos application=\"PicUpload.Req\" version=\"1.0.0\" sendTime=\""
				+ Utils.getSendTime()
				+ "\" sendSeqId=\""
				+ "1.0.0"
				+ "\">"
				+ "<terminalId>"
				+ terminalId
				+ "</terminalId>"
				+ "<picType>"
				+ picType
				+ "</picType>"
				+ "<picBuffer>" + picBuffer + "</picBuffer>" + "<merchantId>"
				+ (BpposClass.userInfo == null ? "" : BpposClass.userInfo.getMerchantId())
				+ "</merchantId>" + "</bppos>";

		try {
			content = Utils.encode(urlcontent);
			doHttpConnection(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doHttpConnection(String contentStr) {

		HttpConnectListener listener = new HttpConnectListener() {
			@Override
			public void onSuccess(final String result) {
				Utils.getLog("结果========>", result);
				// The account type comes from the login record if there is one, otherwise from
				// userInfo's settle account type. It only decides which dialog ends the chain.
				if (BpposClass.accountLogIn != null)
					accountType = BpposClass.accountLogIn.getAccountType();
				else
					accountType = BpposClass.userInfo.getSettleAccountType();

				SaxParser.parserTag = SaxData.twores;
				SaxHandler saxHandl = (SaxHandler) SaxParser.parserxml(result,
						new SaxHandler());
				BpposClass.twoRes = saxHandl.getTwoRes();

				if (BpposClass.twoRes.getRespCode().equals("0000")) {
					if (IsKaitong) {
						// 开通结果界面
						Util.closeLoadingDialog();
						Info.authStatus = "3";

						Util.showCSDialog(R.layout.cg_dialog, "kaitong",
								"收款开通成功！", "您的收款业务已经成功开通。");

					} else {
						Info.index++;
						// Example with imagenubmer 3: the reply for picture 0 raises index to 1
						// and starts upload 1, and the next reply raises it to 2 and starts upload
						// 2. The third reply makes it 3, which stops the chain and finishes.
						if (Info.index < Info.imagenubmer) {
							new AsyncImage(Info.zhongduanid,
									Info.strname[Info.index],
									Info.imagelist.get(Info.index),
									IsKaitong);
						} else {
							Util.closeLoadingDialog();
							Info.authStatus = "0";
							// Only types "1" and "2" show a dialog; any other type closes the
							// loading dialog without a message.
							if (accountType.equals("1")) {
								Util.showCSDialog(R.layout.cg_dialog, "ok",
										"资料上传成功！", "审核资料提交成功，预计24小时以内完成审核。");
							} else if (accountType.equals("2")) {
								Util.showCSDialog(R.layout.cg_dialog, "grOk",
										"资料上传成功！", "审核资料提交成功，预计24小时以内完成审核。");
							}
						}
					}
				} else {
					Util.closeLoadingDialog();
					Util.showCSDialog(R.layout.cg_dialog, "erroy", "资料上传失败！", 
							"可能是网络不流畅，由于上传的相片较多，请尽量在网络通畅的情况下上传，建议使用WiFi。");

				}
			}

			@Override
			public void onFail() {

				Util.closeLoadingDialog();
				if (Info.cuowu.equals("")) {
					Util.dialogErro("网络连接超时！");
				} else {
					Util.dialogErro(Info.cuowu);
					Info.cuowu = "";
				}
			}
		};

		HttpConnection connection = new HttpConnection(listener,
				Info.httpURL, contentStr);
		connection.execute();
	}

}
