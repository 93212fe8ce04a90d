/*
 * Plain holders for parsed replies, filled by SaxHandler through reflection. SaxParser.parserTag
 * chooses which class is created, and each XML element whose name equals a field name sets that
 * field. Every reply class extends TwoRes, so respCode and respDesc are always present. OrderItem
 * is the exception and only collects rows.
 */
package com.hxcr.sax;

/**
 * 服务端应答的数据对象。SaxHandler 按元素名填写同名字段，parserTag 决定填写哪一个。
 */
public class SaxData {

	/**
	 * Values for SaxParser.parserTag, compared in SaxHandler.startDocument. QueryFee and
	 * EnquiryOrder have no constant and are matched there by literal strings.
	 */
	public static final String INIT = "Init";
	public static final String ACCOUNTLOGIN = "AccountLogIn";
	public static final String BALANCEENQUIRY = "BalanceEnquiry";
	public static final String PURCHASE = "Purchase";
	public static final String EnquiryListNODE = "EnquiryList";
	/**
	 * twores and SettBankList match no subclass, so they parse into a plain TwoRes.
	 */
	public static final String twores = "TwoRes";
	public static final String SettBankList = "SettBankList";
	/**
	 * These share names with nested classes below. In an expression such as
	 * SaxData.UserInfo.equals(tag), Java resolves the name to this String, while new
	 * SaxData.UserInfo() names the class.
	 */
	public static final String UserInfo = "UserInfo";
	public static final String OpenPurchase = "OpenPurchase";
	public static final String AccountInquire = "AccountInquire";

	/**
	 * 应答码和应答描述，每个应答都有
	 */
	public static class TwoRes {
		/**
		 * Package-private so SaxHandler can set it by name; the element must be named respCode
		 * exactly. Every field in these classes is a String, which that reflective assignment
		 * needs.
		 */
		String respCode;
		String respDesc;

		public String getRespCode() {
			return respCode;
		}

		/**
		 * respCode is the only base field with a setter; respDesc changes only through parsing.
		 */
		public void setRespCode(String respCode) {
			this.respCode = respCode;
		}

		public String getRespDesc() {
			return respDesc;
		}
	}

	/**
	 * 登录前的终端初始化
	 */
	public static class Init extends TwoRes {
		String msgExt;
		String merchantId;
		String key0;
		String key1;
		String key2;
		String key3;
		String key4;

		public String getMsgExt() {
			return msgExt;
		}

		public String getMerchantId() {
			return merchantId;
		}

		public String getKey0() {
			return key0;
		}

		public String getKey1() {
			return key1;
		}

		public String getKey2() {
			return key2;
		}

		public String getKey3() {
			return key3;
		}

		public String getKey4() {
			return key4;
		}
	}

	/**
	 * 账户登录
	 */
	public static class AccountLogIn extends TwoRes {
		/**
		 * AccountLogIn and UserInfo share most account fields; which one is filled depends only on
		 * parserTag, not on the reply.
		 */
		String accountName;
		String accountType;
		String accountStatus;
		String merchantId;
		String merchantName;
		String realName;
		String settleAccountNo;
		String legalManIdcard;
		String personalMerRegNo;

		public String getAccountName() {
			return accountName;
		}

		public String getAccountType() {
			return accountType;
		}

		public String getAccountStatus() {
			return accountStatus;
		}

		public void setAccountStatus(String accountStatus) {
			this.accountStatus = accountStatus;
		}

		public String getMerchantId() {
			return merchantId;
		}

		public String getMerchantName() {
			return merchantName;
		}

		public void setMerchantName(String merchantName) {
			this.merchantName = merchantName;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getSettleAccountNo() {
			return settleAccountNo;
		}

		public void setSettleAccountNo(String settleAccountNo) {
			this.settleAccountNo = settleAccountNo;
		}

		public String getLegalManIdcard() {
			return legalManIdcard;
		}

		public String getPersonalMerRegNo() {
			return personalMerRegNo;
		}
	}

	/**
	 * 注册结果
	 */
	public static class UserInfo extends TwoRes {
		/**
		 * settleAccountType is the only field here that AccountLogIn lacks.
		 */
		String merchantId;
		String accountName;
		String accountStatus;
		String realName;
		String settleAccountNo;
		String legalManIdcard;
		String personalMerRegNo;
		String settleAccountType;

		public String getMerchantId() {
			return merchantId;
		}

		public String getAccountName() {
			return accountName;
		}

		public String getAccountStatus() {
			return accountStatus;
		}

		public void setAccountStatus(String accountStatus) {
			this.accountStatus = accountStatus;
		}

		public String getRealName() {
			return realName;
		}

		public String getSettleAccountNo() {
			return settleAccountNo;
		}

		public String getLegalManIdcard() {
			return legalManIdcard;
		}

		public String getPersonalMerRegNo() {
			return personalMerRegNo;
		}

		public String getSettleAccountType() {
			return settleAccountType;
		}

		public void setSettleAccountType(String settleAccountType) {
			this.settleAccountType = settleAccountType;
		}
	}

	/**
	 * 收款开通
	 */
	public static class OpenPurchase extends TwoRes {
		/**
		 * Same shape as AccountInquire but a separate type, so each SaxHandler getter casts to the
		 * class its own tag produced.
		 */
		String accountStatus;

		public String getAccountStatus() {
			return accountStatus;
		}
	}

	/**
	 * 账户状态查询
	 */
	public static class AccountInquire extends TwoRes {
		String accountStatus;

		public String getAccountStatus() {
			return accountStatus;
		}
	}

	/**
	 * 手续费查询
	 */
	public static class QueryFee extends TwoRes {
		String fee;
		String isNeedNameID;

		public String getFee() {
			return fee;
		}

		public String getIsNeedNameID() {
			return isNeedNameID;
		}
	}

	/**
	 * 订单列表(总数)
	 */
	public static class Zongshu extends TwoRes {
		/**
		 * Built for EnquiryList replies: totalCount comes from the top level, while each order
		 * element's children go into OrderItem rows.
		 */
		String totalCount;

		public String getTotalCount() {
			return totalCount;
		}
	}

	/**
	 * 订单列表的一行
	 */
	public static class OrderItem {
		/**
		 * Not a TwoRes: SaxHandler fills it only between an order element's start and end, then
		 * adds it to its static lists.
		 */
		String transType;
		String transAmt;
		String transId;

		public String getTransType() {
			return transType;
		}

		public String getTransAmt() {
			return transAmt;
		}

		public String getTransId() {
			return transId;
		}
	}

	/**
	 * 余额查询
	 */
	public static class BalanceEnquiry extends TwoRes {
		String accountBalance;
		String accountNumber;
		String bankName;

		public String getAccountBalance() {
			return accountBalance;
		}

		public String getAccountNumber() {
			return accountNumber;
		}

		public String getBankName() {
			return bankName;
		}
	}

	/**
	 * 支付结果
	 */
	public static class Purchase extends TwoRes {
		String transType;
		String transAmt;
		String transFee;
		String misc;
		String transId;
		String transTime;
		String merchantName;
		String merchantOrderId;
		String accountNumber;
		String bacthId;
		String searchId;
		String authNum;
		String refId;
		String cardType;
		String issueBank;

		public String getTransType() {
			return transType;
		}

		public String getTransAmt() {
			return transAmt;
		}

		public String getTransFee() {
			return transFee;
		}

		public String getMisc() {
			return misc;
		}

		public String getTransId() {
			return transId;
		}

		public String getTransTime() {
			return transTime;
		}

		public String getMerchantName() {
			return merchantName;
		}

		public String getMerchantOrderId() {
			return merchantOrderId;
		}

		public String getAccountNumber() {
			return accountNumber;
		}

		public String getBacthId() {
			return bacthId;
		}

		public String getSearchId() {
			return searchId;
		}

		public String getAuthNum() {
			return authNum;
		}

		public String getRefId() {
			return refId;
		}

		public String getCardType() {
			return cardType;
		}

		public String getIssueBank() {
			return issueBank;
		}
	}

	/**
	 * 订单详情
	 */
	public static class EnquiryOrder extends TwoRes {
		/**
		 * Built only through the literal tag "EnquiryOrder"; unlike Purchase it has transStatus.
		 */
		String transType;
		String transAmt;
		String transId;
		String transTime;
		String accountNumber;
		String merchantName;
		String transStatus;

		public String getTransType() {
			return transType;
		}

		public void setTransType(String transType) {
			this.transType = transType;
		}

		public String getTransAmt() {
			return transAmt;
		}

		public String getTransId() {
			return transId;
		}

		public String getTransTime() {
			return transTime;
		}

		public String getAccountNumber() {
			return accountNumber;
		}

		public String getMerchantName() {
			return merchantName;
		}

		public String getTransStatus() {
			return transStatus;
		}
	}
}
