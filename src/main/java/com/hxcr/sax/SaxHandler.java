/*
 * Fills one SaxData object per parse. startDocument picks the class from the static
 * SaxParser.parserTag. startElement and characters gather each element's text, and endElement
 * stores that text by element name. Children of order elements go into OrderItem rows held in the
 * static lists, and children of bank elements into Info.bankListName/bankListNo pairs. The typed
 * getters cast that one object, so call them after parsing and only for the class the tag chose.
 */
package com.hxcr.sax;

import com.cr.hxkj.util.Info;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 把应答的各元素填进 SaxParser.parserTag 对应的数据对象；订单行和银行列表另外收集
 */
public class SaxHandler extends DefaultHandler {

	/**
	 * 第一页的订单行(MainActivity 查询前清空，之后的页不再加入)
	 */
	public static ArrayList<SaxData.OrderItem> orderItemsList = new ArrayList<SaxData.OrderItem>();

	/**
	 * 刚取回的这一页订单行
	 */
	public static ArrayList<SaxData.OrderItem> orderMore = new ArrayList<SaxData.OrderItem>();

	private SaxData.TwoRes data;
	private SaxData.OrderItem row;
	private String bankName, bankNo;
	private boolean inBank = false;
	private boolean firstPage = false;
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		String tag = SaxParser.parserTag;
		if (SaxData.INIT.equals(tag)) {
			data = new SaxData.Init();
		} else if (SaxData.ACCOUNTLOGIN.equals(tag)) {
			data = new SaxData.AccountLogIn();
		} else if (SaxData.UserInfo.equals(tag)) {
			data = new SaxData.UserInfo();
		} else if (SaxData.OpenPurchase.equals(tag)) {
			data = new SaxData.OpenPurchase();
		} else if (SaxData.AccountInquire.equals(tag)) {
			data = new SaxData.AccountInquire();
		} else if ("QueryFee".equals(tag)) {
			data = new SaxData.QueryFee();
		} else if (SaxData.EnquiryListNODE.equals(tag)) {
			data = new SaxData.Zongshu();
			orderMore.clear();
			// Rows are kept in orderItemsList only when it was empty as this reply began;
			// orderMore always holds just this reply's rows.
			firstPage = orderItemsList.isEmpty();
		} else if (SaxData.BALANCEENQUIRY.equals(tag)) {
			data = new SaxData.BalanceEnquiry();
		} else if (SaxData.PURCHASE.equals(tag)) {
			data = new SaxData.Purchase();
		} else if ("EnquiryOrder".equals(tag)) {
			data = new SaxData.EnquiryOrder();
		} else {
			data = new SaxData.TwoRes();
			if (SaxData.SettBankList.equals(tag)) {
				// Cleared only for SettBankList, so the reply's banks form the whole list.
				Info.bankListName.clear();
				Info.bankListNo.clear();
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Resetting here means an enclosing element's end sees only the text after its last child,
		// which trims to "".
		text.setLength(0);
		if (qName.equals("order")) {
			row = new SaxData.OrderItem();
		} else if (qName.equals("bank")) {
			inBank = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may split one element's text over several calls, so pieces are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		text.setLength(0);
		if (qName.equals("order")) {
			orderMore.add(row);
			if (firstPage) {
				orderItemsList.add(row);
			}
			// Clearing row sends later top-level elements back to data.
			row = null;
		} else if (qName.equals("bank")) {
			Info.bankListName.add(bankName);
			Info.bankListNo.add(bankNo);
			inBank = false;
		} else if (inBank) {
			if (qName.equals("bankName")) {
				bankName = value;
			} else if (qName.equals("bankNo")) {
				bankNo = value;
			}
		} else {
			set(row != null ? row : data, qName, value);
		}
	}

	/**
	 * 给同名字段赋值，没有该字段的元素忽略
	 */
	private static void set(Object target, String name, String value) {
		// Walks up from the object's class. For respCode on an Init, Init has no such field, so
		// TwoRes supplies it. A name found in no class up to Object is ignored.
		for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// 查父类
			} catch (IllegalAccessException e) {
				return;
			}
		}
	}

	/**
	 * Throws ClassCastException if parserTag chose another class.
	 */
	public SaxData.Init getInit() {
		return (SaxData.Init) data;
	}

	public SaxData.AccountLogIn getaccountLogIn() {
		return (SaxData.AccountLogIn) data;
	}

	public SaxData.UserInfo getUserInfo() {
		return (SaxData.UserInfo) data;
	}

	public SaxData.TwoRes getTwoRes() {
		return data;
	}

	public SaxData.Zongshu getZongshu() {
		return (SaxData.Zongshu) data;
	}

	public SaxData.BalanceEnquiry getBalanceEnquiry() {
		return (SaxData.BalanceEnquiry) data;
	}

	public SaxData.EnquiryOrder getEnquiryOrder() {
		return (SaxData.EnquiryOrder) data;
	}

	public SaxData.Purchase getPurchase() {
		return (SaxData.Purchase) data;
	}

	public SaxData.OpenPurchase getOpenPurchase() {
		return (SaxData.OpenPurchase) data;
	}

	public SaxData.QueryFee getQueryFee() {
		return (SaxData.QueryFee) data;
	}

	public SaxData.AccountInquire getAccountInquire() {
		return (SaxData.AccountInquire) data;
	}
}
