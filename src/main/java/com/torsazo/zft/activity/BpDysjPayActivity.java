/*
 * Runs a card-reader payment screen: it shows the amount and order details, checks the attached
 * reader by its KSN, swipes a card, collects a six-digit PIN and sends the transaction. The reader
 * calls back into this class, and boolean fields route each callback. The KSN check either starts
 * a swipe or, once Next has set isPayTag, calls pay. pay has the reader process the PIN in a batch
 * APDU, and that reply triggers macapdu. The MAC reply then starts the async request class chosen
 * by Info.transType, while the track, masked PAN, reader random number and send time stay in
 * fields between steps.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.cswiper.CSwiperController;
import com.bbpos.cswiper.CSwiperController.CSwiperControllerState;
import com.bbpos.cswiper.CSwiperController.CSwiperStateChangedListener;
import com.bbpos.cswiper.CSwiperController.DecodeResult;
import com.cr.hxkj.biz.AsyncPay;
import com.cr.hxkj.biz.AsyncPhoneTel;
import com.cr.hxkj.biz.AsyncVisa;
import com.cr.hxkj.biz.AsyncZhuan;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.SdUtils;
import com.cr.hxkj.util.ShuaKaDialog;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

import java.util.HashMap;

/**
 * Registered as the reader's state listener through app.getMySwiperControl(this), and as
 * SwiperCancleCallBack so onCancle can stop a running swipe.
 */
public class BpDysjPayActivity extends Activity implements OnClickListener, CSwiperStateChangedListener,
		SwiperCancleCallBack {

	private TextView tv_dysj_guishu1, tv_dysj_guishu2, tv_dysj_guishu3, tv_dysj_guishu6;
	private Button bt_dysj_shuaka, bt_dysj_next, et_dysj_cardmima, et_dysj_sjnumber;
	private EditText et_dysj_shenfz,et_dysj_user;
	private LinearLayout ib_dycf_shouye;
	private String cidao = "";// 刷卡返回的数据
	/**
	 * isPinTag tells onBatchApduResponseReceived whether a response is the PIN (true) or the MAC
	 * (false). isPayTag makes onGetKsnCompleted pay instead of starting a swipe. needNameID means
	 * payer name and ID are required.
	 */
	private boolean isPinTag = false, isPayTag = false,needNameID = false;
	private String pan;// 卡号
	/**
	 * Replaced on each getMySwiperControl call and set to null by stopSwiper, so the handlers that
	 * ask for a KSN fetch it again first.
	 */
	CSwiperController swiper;
	String pin;// 密码
	private String random;// 随机数
	TextView textBack;
	private MyApplication app;
	private TextView textFee;
	/**
	 * Set from Utils.getSendTime when a swipe starts; the same value seeds the reader's random
	 * number, goes into both APDU batches and is sent with the request, so a new swipe replaces
	 * it.
	 */
	private String time;
	private String userName = "",idCard = "",isNeedNameID;
	private ViewGroup zhuanruxx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_pay);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		ShuaKaDialog.isShuaKa = true;
		app = (MyApplication) getApplicationContext();
		app.startCallStateService();
		swiper = app.getMySwiperControl(this);
		swiper.setDetectDeviceChange(true);
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("正在检测刷卡器", BpDysjPayActivity.this);
		} else {
			Util.shuakaDialog.setText("正在检测刷卡器");
		}
		// 检测刷卡器
		if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
			// The KSN answer arrives in onGetKsnCompleted, which checks the reader and then starts
			// the swipe; nothing is requested while the controller is busy.
			swiper.getCSwiperKsn();
		}
		initView();
	}

	private void initView() {
		tv_dysj_guishu1 = (TextView) findViewById(R.id.tv_dysj_guishu1);
		tv_dysj_guishu1.setText(BpposClass.accountLogIn.getMerchantName());
		tv_dysj_guishu2 = (TextView) findViewById(R.id.tv_dysj_guishu2);
		// Ensures the amount contains a dot, which pay relies on when it splits the amount at
		// indexOf("."); "12" becomes "12.00".
		if (Info.strmoney.indexOf(".") == -1) {
			Info.strmoney = Info.strmoney + ".00";
		}
		tv_dysj_guishu2.setText("￥" + Info.strmoney + "元");
		tv_dysj_guishu3 = (TextView) findViewById(R.id.tv_dysj_guishu3);
		tv_dysj_guishu3.setText(Info.strorderdes);
		tv_dysj_guishu6 = (TextView) findViewById(R.id.tv_dysj_guishu6);
		tv_dysj_guishu6.setText(Info.strTepy);
		bt_dysj_shuaka = (Button) findViewById(R.id.bt_dysj_shuaka);
		bt_dysj_shuaka.setOnClickListener(this);
		bt_dysj_next = (Button) findViewById(R.id.bt_dysj_next);
		bt_dysj_next.setOnClickListener(this);
		et_dysj_cardmima = (Button) findViewById(R.id.et_dysj_cardmima);
		et_dysj_cardmima.setOnClickListener(this);
		et_dysj_sjnumber = (Button) findViewById(R.id.et_dysj_sjnumber);
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		if (Info.transType.equals("100000")) {
			textBack.setText("代收款");
		} else if (Info.transType.equals("100002")) {
			textBack.setText("信用卡");
		} else if (Info.transType.equals("100003")) {
			textBack.setText("转账汇款");
		} else if (Info.transType.equals("100004")) {// 手机充值
			textBack.setText("手机充值");
		}
		ib_dycf_shouye.setOnClickListener(this);
		textFee = (TextView) findViewById(R.id.tv_dysj_fee);
		fee = getIntent().getStringExtra("fee");
		strmoney = Info.strmoney;
		// The fee extra is added unchanged to the amount times 100, so "10.00" with fee "50" gives
		// 1050.0 before Info.amtFormat; this total only feeds the label, while pay still charges
		// from Info.strmoney.
		if (fee!=null&&!"".equals(fee)) {
			Double money = Double.valueOf(Info.strmoney) * 100+ Double.valueOf(fee);
			strmoney = Info.amtFormat(money+"");
			textFee.setText("(其中手续费"+Info.amtFormat(fee)+"元)");
		}else {
			textFee.setVisibility(View.GONE);
		}
		
		tv_dysj_guishu2.setText("￥" + strmoney + "元");
		isNeedNameID =  getIntent().getStringExtra("isNeedNameID");
		et_dysj_shenfz = (EditText) findViewById(R.id.et_dysj_shenfz);
		et_dysj_user = (EditText) findViewById(R.id.et_dysj_user);
		zhuanruxx = (ViewGroup) findViewById(R.id.zhuanruxx);
		// Only the exact extra "1" shows the payer inputs and makes Next require them; a missing
		// extra leaves needNameID false.
		if (isNeedNameID!=null&&isNeedNameID.equals("1")) {
			zhuanruxx.setVisibility(View.VISIBLE);
			needNameID = true;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
	}
	
	
	/**
	 * Amount digits without the dot, filled by pay and used in the MAC data and the request.
	 */
	String qian = "";

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_dysj_shuaka) {
			// Clearing the shown PAN makes Next reject the old card until a new swipe fills it
			// again.
			et_dysj_sjnumber.setText("");
			// 检测刷卡器
			if (Util.shuakaDialog == null) {
				Util.ShowShuakaDialog("正在检测刷卡器", BpDysjPayActivity.this);
			} else {
				Util.shuakaDialog.setText("正在检测刷卡器");
			}
			app.startCallStateService();
			swiper = app.getMySwiperControl(this);
			app.startCallStateService();
			swiper.setDetectDeviceChange(true);
			if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
				swiper.getCSwiperKsn();
			}
		} else if (v.getId() == R.id.et_dysj_cardmima) {// 弹出键盘
			Info.jianpanps = true;
			InputMethodManager imm = (InputMethodManager) Info.currentContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The system keyboard is hidden before Utils.PswKeyBoard opens its own dialog, which
			// writes the PIN into this button.
			imm.hideSoftInputFromWindow(et_dysj_cardmima.getWindowToken(), 0);
			Utils.PswKeyBoard(Info.currentActivity,
					Info.currentActivity.findViewById(R.id.et_dysj_cardmima),
					R.id.et_dysj_cardmima, 6, false, null, null, "银行卡密码",
					R.style.upomp_bypay_MyDialog,
					R.layout.upomp_bypay_keyboard_dialog);
		} else if (v.getId() == R.id.bt_dysj_next) {
			// The masked PAN set by onDecodeCompleted must be at least 10 characters and the PIN
			// exactly six before any payment starts.
			if (et_dysj_sjnumber.getText().toString().length() < 10) {
				Toast.makeText(BpDysjPayActivity.this, "请先刷卡", Toast.LENGTH_SHORT).show();
			} else if (et_dysj_cardmima.getText().toString().equals("")) {
				Toast.makeText(BpDysjPayActivity.this, "请输入银行卡密码", Toast.LENGTH_SHORT)
						.show();
			} else if (et_dysj_cardmima.getText().toString().length() != 6) {
				Toast.makeText(BpDysjPayActivity.this, "密码格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				if (needNameID) {//需要转入信息
					if (et_dysj_shenfz.getText().toString().equals("")) {
						Toast.makeText(BpDysjPayActivity.this, "请输入转出人身份证号码", Toast.LENGTH_SHORT).show();
					}else if (et_dysj_user.getText().toString().equals("")) {
						Toast.makeText(BpDysjPayActivity.this, "请输入转出人姓名", Toast.LENGTH_SHORT).show();
					}else if(et_dysj_shenfz.getText().toString().length()!=18&&et_dysj_shenfz.getText().toString().length()!=15) {
						Toast.makeText(BpDysjPayActivity.this, "转出人身份证号码格式错误", Toast.LENGTH_SHORT).show();
					}else{
						idCard = et_dysj_shenfz.getText().toString();
						userName = et_dysj_user.getText().toString();
						// Payment does not start here; isPayTag makes the next KSN callback call
						// pay after the reader is checked again.
						isPayTag = true;
						Util.showProgressDialog("交易处理中");
						app.startCallStateService();
						swiper = app.getMySwiperControl(this);
						swiper.setDetectDeviceChange(true);
						if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
							swiper.getCSwiperKsn();
						}
					}
				}else {
					isPayTag = true;
					Util.showProgressDialog("交易处理中");
					app.startCallStateService();
					swiper = app.getMySwiperControl(this);
					swiper.setDetectDeviceChange(true);
					if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
						swiper.getCSwiperKsn();
					}
				}
			}
		} else if (v.getId() == R.id.ib_dycf_shouye) {
			super.onBackPressed();
		}
	}

	/**
	 * Converts Info.strmoney into a digit string in hundredths for qian, then sends the PIN to the
	 * reader in one APDU batch and sets isPinTag so the reply is read as the PIN.
	 */
	private void pay() {
		if (Util.proDialog == null) {
			Util.showProgressDialog("交易处理中");
		}
		// Amounts whose integer part is "0" go through Double and rounding, so "0.05" gives "5";
		// other amounts just drop the dot and add a zero when one decimal follows, so "12.5" and
		// "12.50" both give "1250".
		if (Info.strmoney.substring(0, Info.strmoney.indexOf(".")).equals("0")) {
			Double money = Double.valueOf(Info.strmoney) * 100;
			qian = Math.round(money) + "";
		} else {
			String hou = Info.strmoney.substring(Info.strmoney.indexOf("."),
					Info.strmoney.length());
			if (hou.length() != 3) {// 只有一位小数，补0
				qian = Info.strmoney.replace(".", "") + "0";
			} else {// 两位小数
				qian = Info.strmoney.replace(".", "");
			}
		}
		String mima = et_dysj_cardmima.getText().toString();
		// If the reader is not idle, nothing is sent and isPinTag stays unchanged.
		if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
			HashMap<Integer, String[]> apdus = new HashMap<Integer, String[]>();
			apdus.put(1, new String[] { "14", time,
					"80FA00000806" + mima + "FFFFFFFF" });
			isPinTag = true;
			swiper.batchExchangeAPDU(apdus);
		}
	}

	// 刷卡监听
	@Override
	public void onDecodeCompleted(HashMap<String, String> result) {
		Util.closeShuaKaDialog();
		// The controller is released after each decode, so Next must fetch it again before pay.
		stopSwiper();
		// The track, PAN and random number are kept for macapdu and the request; the masked PAN
		// also goes into the button that Next checks.
		cidao = result.get("encTrack2");
		pan = result.get("maskedPAN");
		et_dysj_sjnumber.setText(pan);
		random = result.get("randomNumber");
	}

	@Override
	public void onDecodeError(DecodeResult res) {
		// 刷卡失败
		Util.closeShuaKaDialog();
		Util.showToastMsg("刷卡失败，请重试");
		stopSwiper();
	}

	// 请刷卡
	@Override
	public void onWaitingForCardSwipe() {
		// 等待刷卡
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("请刷卡", BpDysjPayActivity.this);
		} else {
			Util.shuakaDialog.setText("请刷卡");
		}
	}

	// 检测刷卡器
	@Override
	public void onDevicePlugged() {
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("正在验证刷卡器", BpDysjPayActivity.this);
		} else {
			Util.shuakaDialog.setText("正在验证刷卡器");
		}
		app.startCallStateService();
		swiper = app.getMySwiperControl(this);
		swiper.setDetectDeviceChange(true);
		// 检测刷卡器
		if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
			swiper.getCSwiperKsn();
		}
	}

	@Override
	public void onDeviceUnplugged() {
		// Only a recording swipe is stopped here; stopSwiper then releases the controller, so a
		// replug through onDevicePlugged fetches it again and asks for the KSN.
		if (swiper != null) {
			if (swiper.getCSwiperState() == CSwiperControllerState.STATE_RECORDING) {
				swiper.stopCSwiper();
			}
		}
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("请插入您的刷卡器", BpDysjPayActivity.this);
		} else {
			Util.shuakaDialog.setText("请插入您的刷卡器");
		}
		stopSwiper();
	}

	@Override
	public void onError(int errorCode, String message) {
		String str = "";
		// Codes -1 to -10 show only the message; any other code is prefixed, so 5 with "x" shows
		// "5 x".
		if (errorCode != -1 && errorCode != -2 && errorCode != -3 && errorCode != -4 && errorCode != -5
				&& errorCode != -6 && errorCode != -7 && errorCode != -8 && errorCode != -9 && errorCode != -10) {
			str = errorCode + " ";
		}
		Util.closeProgressDialog();
		Util.showToastMsg(str + message);
		stopSwiper();
	}

	@Override
	public void onInterrupted() {
		// 刷卡中断
		Util.closeShuaKaDialog();
		Util.showToastMsg("刷卡中断");
		stopSwiper();
	}

	@Override
	public void onNoDeviceDetected() {
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("请插入您的刷卡器", BpDysjPayActivity.this);
		} else {
			Util.shuakaDialog.setText("请插入您的刷卡器");
		}
		// Also closes the progress dialog, so a Next press that found no reader does not stay
		// waiting.
		Util.closeProgressDialog();
	}

	@Override
	public void onTimeout() {
		// 刷卡超时
		Util.closeShuaKaDialog();
		Util.showToastMsg("刷卡超时，请重试");
		stopSwiper();
	}

	@Override
	public void onWaitingForDevice() {

	}

	@Override
	public void onApduResponseReceived(String apduResponse) {

	}

	// 批量APDU返回：先取加密密码，再取MAC并发起交易
	@Override
	public void onBatchApduResponseReceived(
			HashMap<Integer, String> apduResponses) {
		if (isPinTag) {
			// The reply for key 1 loses its last four characters; an empty remainder means no
			// usable value came back.
			pin = apduResponses.get(1);
			pin = pin.substring(0, pin.length() - 4);
			if (pin.equals("")) {
				Util.dialogErro("密钥错误,请联系商户。");
				Util.closeProgressDialog();
			} else {
				// Sends the PIN, track and amount for MAC calculation; isPinTag is cleared only on
				// this path, so the next batch reply is read as the MAC.
				macapdu(pan, pin, cidao, "", qian, time, Info.transType);
				isPinTag = false;
			}
		} else {
			String mac = apduResponses.get(1);
			mac = mac.substring(0, mac.length() - 4);
			if (mac.equals("")) {
				Util.dialogErro("密钥错误,请联系商户。");
				Util.closeProgressDialog();
			} else {
				// The network is checked here and again in each branch; a transType other than the
				// four listed codes sends nothing.
				if (Util.getActiveNetwork(Info.currentContext) != null) {// 网络监测
					if (Info.transType.equals("100000")) {
						if (Util.getActiveNetwork(Info.currentContext) != null) {// 网络监测
							new AsyncPay(Info.zhongduanid, "100000", qian, "156", pan, pin, cidao, mac, random,
									time);// 代收
						} else {
							Toast.makeText(Info.currentActivity, "您的手机当前无可用网络信号", Toast.LENGTH_LONG)
									.show();
						}
					} else if (Info.transType.equals("100002")) {
						if (Util.getActiveNetwork(Info.currentContext) != null) {// 网络监测
							new AsyncVisa(Info.zhongduanid, "100002", "156", qian, pan, pin, cidao,
									Info.visaCrad, mac, time, random, fee, userName,idCard);// 信用卡
						} else {
							Toast.makeText(Info.currentActivity, "您的手机当前无可用网络信号", Toast.LENGTH_LONG)
									.show();
						}
					} else if (Info.transType.equals("100003")) {
						if (Util.getActiveNetwork(Info.currentContext) != null) {// 网络监测
							new AsyncZhuan(Info.zhongduanid, "100003", "156", qian, pan, pin, cidao,
									Info.accountNumber2, Info.accountName, mac, random, time,fee,userName,idCard);// 转账汇款
						} else {
							Toast.makeText(Info.currentActivity, "您的手机当前无可用网络信号", Toast.LENGTH_LONG)
									.show();
						}
					} else if (Info.transType.equals("100004")) {// 手机充值
						if (Util.getActiveNetwork(Info.currentContext) != null) {// 网络监测
							new AsyncPhoneTel(Info.zhongduanid, "100004", qian, "156", pan, pin, cidao,
									Info.phonetel, mac, random, time);// 手机充值
						} else {
							Toast.makeText(Info.currentActivity, "您的手机当前无可用网络信号", Toast.LENGTH_LONG)
									.show();
						}
					}
				} else {
					Util.closeProgressDialog();
					Toast.makeText(Info.currentActivity, "您的手机当前无可用网络信号", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// 检测刷卡器
	@Override
	public void onGetKsnCompleted(String ksn) {
		// The reader must be the one whose KSN, upper-cased, equals Info.zhongduanid; a mismatch
		// also cancels a pending payment.
		if (!ksn.toUpperCase().equals(Info.zhongduanid)) {
			// After a swipe the swipe dialog is closed (null); on Next the progress dialog is up.
			Util.closeProgressDialog();
			if (Util.shuakaDialog == null) {
				Util.ShowShuakaDialog("当前刷卡器与登录时刷卡器不匹配，请更换。", BpDysjPayActivity.this);
			} else {
				Util.shuakaDialog.setText("当前刷卡器与登录时刷卡器不匹配，请更换。");
			}
			isPayTag = false;
		} else if (isPayTag) {
			Util.closeShuaKaDialog();
			pay();
			isPayTag = false;
		} else {
			// Without isPayTag the check leads to a swipe with a fresh send time as its random
			// number.
			time = Utils.getSendTime();
			// 启动刷卡
			if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
				// The time gets "80" appended and passes through a hex-to-bytes-to-hex round trip
				// before the swipe starts.
				String time1 = time + "80";
				time1 = SdUtils.bytesToHexString(SdUtils
						.hexStringToByteArray(time1));
				swiper.startCSwiperWithRandomNumber(time1);
			} else {
				stopSwiper();
			}
		}
	}

	@Override
	public void onCardSwipeDetected() {
		Util.shuakaDialog.setText("处理中，请稍候");
	}

	/**
	 * Joins the fields with single spaces, hex-encodes them and asks the reader for a MAC in one
	 * APDU batch; the reply returns to onBatchApduResponseReceived with isPinTag false.
	 */
	private void macapdu(String pan, String pin, String tracks2, String orderId,
			String amt, String orderTime, String transType) {
		String sendStr = pan + " " + pin + " " + tracks2 + " " + orderId + " "
				+ amt + " " + orderTime + " " + transType;
		Utils.getLog("===>pan", pan + "");
		Utils.getLog("===>pin", "****");
		Utils.getLog("===>tracks2", tracks2 + "");
		Utils.getLog("===>orderId", orderId + "");
		Utils.getLog("===>orderTime", orderTime + "");
		Utils.getLog("===>transType", transType + "");
		Utils.getLog("===>transAmt", "");
		HashMap<Integer, String[]> apdus = new HashMap<Integer, String[]>();
		sendStr = SdUtils.bytesToHexString(sendStr.getBytes());
		sendStr = sendStr + "80";
		byte[] weibyte = null;
		// The byte 80 is appended, then zero bytes up to a multiple of 8; a 20-byte text becomes
		// 21 bytes and gets 3 zero bytes to reach 24, and the 8 zero header bytes make 32, so the
		// length field is "0020".
		if (sendStr.length() / 2 % 8 != 0) {// 能被8整除就不需要加位符
			int temp1 = 8 - (sendStr.length() / 2 % 8);
			weibyte = new byte[temp1];
			for (int i = 0; i < weibyte.length; i++) {
				weibyte[0] = 00;
			}
		}
		byte[] toubyte = new byte[8];
		for (int i = 0; i < toubyte.length; i++) {
			toubyte[i] = 00;
		}
		String tou = SdUtils.bytesToHexString(toubyte);
		String wei1;
		if (weibyte != null) {
			wei1 = SdUtils.bytesToHexString(weibyte);
		} else {
			wei1 = "";
		}
		String macData = tou + sendStr + wei1;
		// The length is the byte count of macData in hex, left-padded to four characters by
		// get4char.
		String strLength = get4char(Integer.toHexString(macData.length() / 2));
		apdus.put(1, new String[] { "15", time, "80FA05" + strLength + macData });
		swiper.batchExchangeAPDU(apdus);
	}

	/**
	 * Left-pads with zeros to four characters; "20" becomes "0020", and a string of four or more
	 * characters is returned unchanged.
	 */
	public String get4char(String hex) {
		String temp = "";
		for (int i = 0; i < (4 - hex.length()); i++) {
			temp += "0";
		}
		return temp + hex;
	}

	/**
	 * fee holds the fee extra as received and is forwarded to the card and transfer requests;
	 * strmoney is the fee-inclusive amount shown on screen.
	 */
	private String fee = "";
	private String strmoney = "";
	
	// 停止刷卡
	private void stopSwiper() {
		if (swiper != null) {
			if (swiper.getCSwiperState() == CSwiperControllerState.STATE_RECORDING) {
				swiper.stopCSwiper();
			}
			swiper.deleteCSwiper();
			app.endCallStateService();
			swiper = null;
		}
	}

	@Override
	protected void onDestroy() {
		// stopSwiper repeats the recording check, so this block ends with the controller deleted
		// and null.
		if (swiper != null) {
			if (swiper.getCSwiperState() == CSwiperControllerState.STATE_RECORDING) {
				swiper.stopCSwiper();
			}
			stopSwiper();
			swiper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCancle() {
		if (swiper != null) {
			if (swiper.getCSwiperState() == CSwiperControllerState.STATE_RECORDING) {
				swiper.stopCSwiper();
			}
		}
	}

	// 未用到暂不处理
	@Override
	public void onReturnPinPadMappingFromViPOS(String pinPadMapping) {

	}

	@Override
	public void onReturnEPBFromViPOS(String epb) {

	}
}
