/*
 * The main-thread end of an HttpTask: it stores the raw reply in Info.netResult and passes it to
 * onSuccess. On null it first copies the HttpUtils error into Info.cuowu, then calls onFail.
 */
package com.hxcr.net;

import com.cr.hxkj.util.Info;

/**
 * 请求服务器，结果交给 HttpConnectListener
 */
public class HttpConnection extends HttpTask {

	private final HttpConnectListener listener;

	public HttpConnection(HttpConnectListener listener, String url, String content) {
		super(url, content);
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(String result) {
		Info.netResult = result;
		if (result == null) {
			Info.cuowu = httpUtils.getError();
			listener.onFail();
		} else {
			listener.onSuccess(result);
		}
	}
}
