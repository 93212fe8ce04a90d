package com.hxcr.net;

/**
 * 请求服务器的回调
 */
public interface HttpConnectListener {

	/** 得到服务器返回的数据 */
	public void onSuccess(String result);

	/** 请求失败(超时或其他错误，错误信息在 Info.cuowu) */
	public void onFail();
}
