/*
 * Sends an InitNotify.Req that reports a terminal id and a succ value, as an AsyncTask whose reply
 * is ignored; the caller must call execute() to send it.
 */
package com.cr.hxkj.biz;

import android.os.AsyncTask;

import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Utils;
import com.hxcr.net.HttpUtils;

public class AsyncOK extends AsyncTask<Integer, Integer, String>{
	String urlcontent = "";
	String content = "";
	
	public AsyncOK(String terminalId, String succ) {
		urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<bppos application=\"InitNotify.Req\" version=\"1.0.0\" "
				+ "sendTime=\"" + Utils.getSendTime() + "\" sendSeqId=\"1.0.0\">"
				+ "<terminalId>"+	terminalId		+ "</terminalId>"
				+ "<succ>"	+ succ				+ "</succ>"
				+ "</bppos>";
		
		try {
			// If encoding throws, content stays the empty string and doInBackground posts that.
			content = Utils.encode(urlcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected String doInBackground(Integer... params) {

		// The reply from getUrlContext is discarded, and the task always returns an empty string.
		HttpUtils httpUtils = HttpUtils.createHttpUtils();
		httpUtils.getUrlContext(Info.httpURL, content);
		
		return "";
	}
}
