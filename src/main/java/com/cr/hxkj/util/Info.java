/*
 * Process-wide static state shared by the app's screens and dialogs. It covers the current
 * Activity and Context that the dialog helpers build on, network and session values, transaction
 * inputs, upload slots and a bank selection. The fields are plain mutable statics, so any code may
 * read or overwrite them at any time. Three helpers at the end format amounts and timestamps and
 * map a transaction code to a label.
 */
package com.cr.hxkj.util;

import android.app.Activity;
import android.content.Context;

import com.hxcr.net.HttpTask;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Info {

	/**
	 * 是否打印日志
	 */
	public static final boolean isDebug = false;

	/**
	 * App当前的Activity
	 */
	public static Activity currentActivity;
	/**
	 * App兼容主页当前的Activity
	 */
	public static Activity currentActivityMain;
	
	/**
	 * App当前的Activity
	 */
	public static Activity currentActivity2;

	/**
	 * App当前的Activity上下文
	 */
	public static Context currentContext;

	/**
	 * 上一次请求服务器的HttpTask
	 */
	public static HttpTask currentHttpTask;

	/**
	 * 服务端公钥串
	 */
	public static String frontPubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChD3zYrL18G0svdjViNoS+OufPS0coB8gQ7lUFxxNa5cVTmXVcfbnXXeePicLwlblmi9/TbPSwdoOaqZlWfvIiy//d5hwvfSlT2ifUCOurK63p9h50SpnweRy3RphaCXrZc3YqLw/bkEb2pktIhAsfJMMUOGo/JMGTtrMni56z8QIDAQAB";

	/**
	 * 服务端返回结果
	 */
	public static String netResult;

	public static String netResultForImg;

	/**
	 * Starts as an empty string rather than null.
	 */
	public static String cookie = "";

	/**
	 * 支付服务端的响应时间戳
	 */
	public static String netTimestamp = "";

	public static String netTimestampForImg = "";

	/**
	 * 终端信息
	 */
	public static String TerminalInfo;

	/**
	 * 会话ID
	 */
	public static String sessionID = "";

	/**
	 * 配置文件路径
	 */
	public static String configFile = "";

	/**
	 * 当前网络状态:[0:wifi;1:cmwap;2:cmnet]
	 */
	public static int netStatus = 1;

	/**
	 * 当前网络连接方式(0代表WIFI连接,1代表2|3G连接,2代表conn.mode)
	 */
	public static byte netWorkClass = 0;

	/**
	 * http请求超时(毫秒)
	 */
	public static int netTimeOut = 30000;

	/**
	 * 支付平台请求地址(系统属性 zft.httpURL 可指向其他地址)
	 */
	public static String httpURL = System.getProperty("zft.httpURL", "http://203.0.113.10/posPlatform2.0/PosDealAction!transPayEntrance.ac");
	/**
	 * 键盘提示
	 */
	public static boolean jianpanps = true;

	/**
	 * 超时的标识
	 */
	public static boolean isTimeOut = false;
	/**
	 * 错误信息
	 */
	public static String cuowu = "";

	/**
	 * 系统字体大小
	 */
	public static int TEXTSIZE = 20;

	/**
	 * 当前文字显示大小【false为默认大小，true为大一号】
	 */
	public static boolean bigOrSmallTag = false;

	/**
	 * 私钥串
	 */
	public static String myprivateKye = "";

	/**
	 * Activity堆栈集合
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 剩余时间
	 */
	public static int remainTime = 0;

	public static boolean checkbutton = true;

	/**
	 * 终端ID
	 */
	public static String zhongduanid = "";

	public static final int carstr = 6;

	/**
	 * CVN2长度
	 */
	public static final int cvn2Length = 3;


	public static String transType = "";


	public static int imagenubmer = 1;

	public static ArrayList<String> imagelist = new ArrayList<String>();

	/**
	 * This array and strname below have a fixed size of ten slots. Writing at index 10 or above
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] strlujing = new String[10];

	public static String[] strname = new String[10];

	public static int index = 0;

	public static String strindex = "1";

	/**
	 * SubmitDialog sets this to "sub" for its "ok" and "grOk" actions and to "login" for
	 * "kaitong".
	 */
	public static String ciaozt = "sub";

	public static boolean cc = false;

	public static String strmoney = "";

	public static String strTepy = "";

	public static String strorderdes = "实时交易";

	/**
	 * SubmitDialog's "qianming" action finishes each of these five Activity references that is
	 * non-null, which closes a whole payment flow at once.
	 */
	public static Activity getMoneyActivity;

	public static Activity kaKaActivity;

	public static Activity visaActivity;

	public static Activity phoneActivity;

	public static Activity yuEActivity;

	public static String visaCrad = "";

	public static String accountNumber2 = "";

	public static String accountName = "";

	public static String transferName = "";

	public static String transferIDCard = "";

	public static String phonetel = "";

	public static boolean initFlag = false;

	public static boolean isCancelThread = false;

	/**
	 * Starts as a null reference, but SubmitDialog later assigns the four-character string "null",
	 * so checks must tell the two apart.
	 */
	public static String authStatus = null;

	public static String zhucename = "";

	public static String zhuceps = "";

	public static String SHAREDNAME = "uu_and_mm";

	public static String SHARED_USER = "uu";

	public static String SHARED_PSW = "mm";

	public static String SHARED_PSWKEY = "mmkey";

	/**
	 * Holds the current bank choice and the two bank lists; clearBank resets all four together.
	 */
	public static String selectBankNo = null;
	public static String SelectBankName = null;
	public static ArrayList<String> bankListName = new ArrayList<String>();
	public static ArrayList<String> bankListNo = new ArrayList<String>();



	/**
	 * Empties the lists in place instead of replacing them, so any code holding the same ArrayList
	 * objects also sees them empty.
	 */
	public static void clearBank() {
		selectBankNo = null ;
		SelectBankName = null ;
		bankListName.clear();
		bankListNo.clear();
	}

	/**
	 * 【金额格式化】
	 * @return 返回格式化后的金额
	 */
	public static String amtFormat(String amt){
		// Null or empty input returns null. Otherwise the value is parsed as a double and divided
		// by 100, so "12345" gives "123.45" and "5" gives "0.05". Non-numeric text throws
		// NumberFormatException.
		String amtStr = null;
		if(amt != null && !amt.equals("")){
			DecimalFormat df = new DecimalFormat("#0.00");
			amtStr = df.format(Double.parseDouble(amt)/100);
		}
		return amtStr;
	}

	/**
	 * 截取日期
	 * @param date:要截取的日期；type:截取方式
	 * @return
	 */
	public static String getDate(String date, String type){

		// Only a 14-character value is split. With type "01" the first eight characters become
		// 4-2-2 groups joined by dashes; otherwise the last six become 2-2-2 groups joined by
		// colons. Any other length is returned unchanged, and a null date throws
		// NullPointerException.
		String dateStr = date;
		if(dateStr.length() == 14){
			if(type.equals("01")){
				dateStr = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8);
			}else{
				dateStr = dateStr.substring(8, 10) + ":" + dateStr.substring(10, 12) + ":" + dateStr.substring(12, 14);
			}
		}
		return dateStr;
	}

	/**
	 * 获取服务端傳過來的交易名稱，转换成界面上的各个支付
	 * @param ss
	 * @return
	 */
	public static String getCardName(String ss){

		// Maps codes 100000 through 100004 to their labels. Any other code yields an empty string,
		// and a null code throws NullPointerException.
		String cardName = "";
		if(ss.equals("100000")){
			cardName = "代收款";
		}else if(ss.equals("100001")){
			cardName = "余额查询";
		}else if(ss.equals("100002")){
			cardName = "信用卡还款";
		}else if(ss.equals("100003")){
			cardName = "卡卡转账";
		}else if(ss.equals("100004")){
			cardName = "手机充值";
		}
		return cardName;
	}

}
