/*
 * Holds the latest parsed server reply for each step, such as init, user info, purchase, balance
 * and order queries. These are shared static fields that start null until other code assigns them.
 */
package com.cr.hxkj.util;

import com.hxcr.sax.SaxData;

public class BpposClass {

	/**
	 * 登陆使用
	 */
	public static SaxData.Init init = null;
	
	public static SaxData.UserInfo userInfo = null;
	
	/**
	 * 实时交易支付
	 */
	public static SaxData.OpenPurchase openPurchase = null;
	/**
	 * 申请成功解析数据
	 */
	public static  SaxData.Zongshu zongshu = null;
	/**
	 * 两次请求支付数据
	 */
	public static  SaxData.TwoRes twoRes = null;
	
	/**
	 * 余额查询
	 */
	public static  SaxData.BalanceEnquiry balanceEnquiry = null;
	
	/**
	 * 订单查询
	 */
	public static SaxData.EnquiryOrder enquiryOrder = null;
	
	/**
	 * 账户登陆
	 */
	public static SaxData.AccountLogIn accountLogIn = null;
	/**
	 * 确认支付
	 */
	public static SaxData.Purchase purchase = null;
	
}
