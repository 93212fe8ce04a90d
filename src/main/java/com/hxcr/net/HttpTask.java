/*
 * Each task gets its own HttpUtils, so the error text belongs to this request. onPreExecute
 * records the task in Info.currentHttpTask and restarts the session countdown before
 * doInBackground posts content to url.
 */
package com.hxcr.net;

import android.os.AsyncTask;

import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Utils;

/**
 * 请求服务器的异步任务：后台提交，结果回到主线程
 */
public abstract class HttpTask extends AsyncTask<Void, Void, String> {

	protected final String url;
	protected final String content;
	protected final HttpUtils httpUtils = HttpUtils.createHttpUtils();

	public HttpTask(String url, String content) {
		this.url = url;
		this.content = content;
	}

	@Override
	protected void onPreExecute() {
		Info.currentHttpTask = this;
		// 每次联网操作重新开始会话计时
		Utils.getCR();
	}

	@Override
	protected String doInBackground(Void... params) {
		return httpUtils.getUrlContext(url, content);
	}
}
