/*
 * Blocking POST helper: it sends content as UTF-8 text and returns the whole body decoded as
 * UTF-8. On failure it returns null and leaves a reason in error, where "" marks a timeout.
 */
package com.hxcr.net;

import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 向支付平台提交请求(阻塞)，返回应答报文
 */
public class HttpUtils {

	/** 最近一次失败的原因，超时为空 */
	private String error = "";

	public static HttpUtils createHttpUtils() {
		return new HttpUtils();
	}

	public String getError() {
		return error;
	}

	/**
	 * POST content 到 url，失败返回 null
	 */
	public String getUrlContext(String url, String content) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts use Info.netTimeOut, in milliseconds as HttpURLConnection expects.
			conn.setConnectTimeout(Info.netTimeOut);
			conn.setReadTimeout(Info.netTimeOut);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(content.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = "服务器响应异常(" + conn.getResponseCode() + ")";
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			error = "";
			return null;
		} catch (IOException e) {
			Utils.getLog("HttpUtils", e.toString());
			error = "网络连接失败，请检查网络设置";
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
