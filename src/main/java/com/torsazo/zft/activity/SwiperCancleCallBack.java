/*
 * Declares a single no-argument callback, onCancle, with no result.
 */
package com.torsazo.zft.activity;

/**cswiper 点击按钮中断循环的回调函数*/
public interface SwiperCancleCallBack {
	public void  onCancle();
}
