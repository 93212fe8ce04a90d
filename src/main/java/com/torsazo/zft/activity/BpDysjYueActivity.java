/*
 * Runs a bank-card balance enquiry with a card reader: on create and on the swipe button it reads
 * the reader's KSN, and when that matches the logged-in terminal id it starts a swipe seeded with
 * a fresh send time. The decode callback keeps the encrypted track, masked card number and random
 * number; the next button then sends a PIN APDU, whose reply triggers a MAC APDU, and the MAC
 * reply starts the enquiry request. isTagPin tells the shared batch-response callback which reply
 * has arrived, and stopSwiper discards the controller, so each later step fetches a new one from
 * the application.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.cswiper.CSwiperController;
import com.bbpos.cswiper.CSwiperController.CSwiperControllerState;
import com.bbpos.cswiper.CSwiperController.CSwiperStateChangedListener;
import com.bbpos.cswiper.CSwiperController.DecodeResult;
import com.cr.hxkj.biz.AsyncInquire;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.SdUtils;
import com.cr.hxkj.util.ShuaKaDialog;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

import java.util.HashMap;

/**
 * 余额查询
 */
public class BpDysjYueActivity extends Activity implements OnClickListener, CSwiperStateChangedListener, SwiperCancleCallBack {

	/** 刷卡器 */
	private CSwiperController swiper;
	TextView textBack;
	private Button et_dysj_sjnumber, et_dysj_cardmima, bt_dysj_shuaka;
	/**
	 * Filled by onDecodeCompleted and reused by the PIN, MAC and enquiry steps; cardNum also
	 * drives the "swiped" check on the next button.
	 */
	private String cidao = "", cardNum, random;
	private LinearLayout ib_dycf_shouye;
	private Button bt_dysj_next;
	/**
	 * True between sending the PIN APDU and receiving its reply; selects the PIN branch in
	 * onBatchApduResponseReceived.
	 */
	private boolean isTagPin = false;

	private MyApplication app;
	/**
	 * Set only in onGetKsnCompleted, then reused as the time field of both APDUs and of the
	 * enquiry, so all of them share one timestamp.
	 */
	private String time;
	/**
	 * PIN reply with its last four characters removed, kept until the MAC reply arrives and the
	 * enquiry is built.
	 */
	String pin;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_yue);
		Info.currentActivity = this;
		Info.currentContext = this;
		// Published so the result screen can finish this activity together with itself.
		Info.yuEActivity = this;
		ShuaKaDialog.isShuaKa = true;
		Info.activityList.add(this);

		app = (MyApplication) getApplicationContext();
		app.startCallStateService();
		swiper = app.getMySwiperControl(this);
		swiper.setDetectDeviceChange(true);
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("正在检测刷卡器", BpDysjYueActivity.this);
		} else {
			Util.shuakaDialog.setText("正在检测刷卡器");
		}
		// The KSN request is made only from the idle state; its callback continues the chain by
		// starting the swipe.
		if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
			swiper.getCSwiperKsn();
		}
		initView();
	}

	protected void onResume() {
		super.onResume();
		// Restores the shared globals, which other screens overwrite while they are in front.
		Info.currentActivity = this;
		Info.yuEActivity = this;
		Info.currentContext = this;

	}

	public void initView() {
		et_dysj_cardmima = (Button) findViewById(R.id.et_dysj_cardmima);
		et_dysj_cardmima.setOnClickListener(this);
		bt_dysj_shuaka = (Button) findViewById(R.id.bt_dysj_shuaka);
		bt_dysj_shuaka.setOnClickListener(this);
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		textBack.setText("主页");
		ib_dycf_shouye.setOnClickListener(this);
		bt_dysj_next = (Button) findViewById(R.id.bt_dysj_next);
		bt_dysj_next.setOnClickListener(this);
		et_dysj_sjnumber = (Button) findViewById(R.id.et_dysj_sjnumber);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.et_dysj_cardmima) {
			Info.jianpanps = true;
			InputMethodManager imm = (InputMethodManager) Info.currentContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the system keyboard before the custom PIN pad opens; the 6 passed here matches
			// the six-digit check on the next button.
			imm.hideSoftInputFromWindow(et_dysj_cardmima.getWindowToken(), 0);
				Utils.PswKeyBoard(Info.currentActivity, findViewById(R.id.et_dysj_cardmima),
						R.id.et_dysj_cardmima, 6, false, null, null,"银行卡密码", R.style.upomp_bypay_MyDialog,
						R.layout.upomp_bypay_keyboard_dialog);
		} else if (v.getId() == R.id.bt_dysj_shuaka) {
			if (Util.shuakaDialog == null) {
				Util.ShowShuakaDialog("正在检测刷卡器", BpDysjYueActivity.this);
			} else {
				Util.shuakaDialog.setText("正在检测刷卡器");
			}
			app.startCallStateService();
			// Fetched again because stopSwiper nulls the field after every swipe or error.
			swiper = app.getMySwiperControl(this);
			swiper.setDetectDeviceChange(true);
			if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
				swiper.getCSwiperKsn();
			}
		} else if (v.getId() == R.id.ib_dycf_shouye) {
			super.onBackPressed();
		} else if (v.getId() == R.id.bt_dysj_next) {
			// Order of checks: the card field must hold at least 10 characters (a masked number
			// from a swipe), then the password must be non-empty, then exactly 6 characters.
			if (et_dysj_sjnumber.getText().toString().length() < 10) {
				Toast.makeText(this, "请先刷卡", Toast.LENGTH_SHORT).show();
				return;
			} else if (et_dysj_cardmima.getText().toString().equals("")) {
				Toast.makeText(this, "请输入银行卡密码", Toast.LENGTH_SHORT).show();
				return;
			} else if(et_dysj_cardmima.getText().toString().length()!=6){
				Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}else {
				Util.showProgressDialog("正在查询余额");
				String mima = et_dysj_cardmima.getText().toString();
				app.startCallStateService();
				swiper = app.getMySwiperControl(this);
				swiper.setDetectDeviceChange(true);
				// The PIN APDU goes out only from the idle state; otherwise the progress dialog is
				// left open and nothing is sent.
				if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
					HashMap<Integer, String[]> apdus = new HashMap<Integer, String[]>();
					// Entry key 1 is the key the reply is read back from; the six entered digits
					// sit between fixed hex text.
					apdus.put(1, new String[] { "14", time,
							"80FA00000806" + mima + "FFFFFFFF" });
					// Must be set before sending so the reply is handled as the PIN, not the MAC.
					isTagPin = true;
					swiper.batchExchangeAPDU(apdus);
				}
			}
		}
	}

	@Override
	public void onDecodeCompleted(HashMap<String, String> result) {
		Util.closeShuaKaDialog();
		// The controller is released after each swipe, so the APDU steps must obtain it again.
		stopSwiper();
		cidao = result.get("encTrack2");
		cardNum = result.get("maskedPAN");
		et_dysj_sjnumber.setText(cardNum);
		random = result.get("randomNumber");
	}

	@Override
	public void onDecodeError(DecodeResult res) {
		Util.closeShuaKaDialog();
		Util.showToastMsg("刷卡失败，请重试");
		swiper.stopCSwiper();
		stopSwiper();
	}

	@Override
	public void onWaitingForCardSwipe() {
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("请刷卡", BpDysjYueActivity.this);
		} else {
			Util.shuakaDialog.setText("请刷卡");
		}
	}

	@Override
	public void onDevicePlugged() {
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("正在验证刷卡器", BpDysjYueActivity.this);
		} else {
			Util.shuakaDialog.setText("正在验证刷卡器");
		}
	}

	@Override
	public void onDeviceUnplugged() {
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("请插入您的刷卡器", BpDysjYueActivity.this);
		} else {
			Util.shuakaDialog.setText("请插入您的刷卡器");
		}		stopSwiper();
	}

	@Override
	public void onError(int type, String message) {
		String strType;
		// Codes -1 to -10 get a fixed label; any other code is shown as its number, e.g. -12 with
		// message "x" becomes "-12 x".
		if (type == -1) {
			strType = "错误";
		} else if (type == -2) {
			strType = "无法启动";
		} else if (type == -3) {
			strType = "获取设备编号失败";
		} else if (type == -4) {
			strType = "获取固件版本失败";
		} else if (type == -5) {
			strType = "盒子电池电压不够";
		} else if (type == -6) {
			strType = "无法输入数据";
		} else if (type == -7) {
			strType = "启动刷卡器失败";
		} else if (type == -8) {
			strType = "未知错误";
		} else if (type == -9) {
			strType = "无法启动主键";
		} else if (type == -10) {
			strType = "设备无响应";
		} else {
			strType = type + "";
		}
		Util.showToastMsg(strType + " " + message);
		stopSwiper();
	}

	@Override
	public void onInterrupted() {
		Util.showToastMsg("刷卡中断");
		Util.closeShuaKaDialog();
		stopSwiper();
	}

	@Override
	public void onNoDeviceDetected() {
		stopSwiper();
		if (Util.shuakaDialog == null) {
			Util.ShowShuakaDialog("请插入您的刷卡器", BpDysjYueActivity.this);
		} else {
			Util.shuakaDialog.setText("请插入您的刷卡器");
		}
	}

	@Override
	public void onTimeout() {
		Util.closeShuaKaDialog();
		Util.showToastMsg("刷卡超时，请重试");
		stopSwiper();
	}

	@Override
	public void onWaitingForDevice() {

	}

	@Override
	public void onApduResponseReceived(String response) {

	}

	@Override
	public void onBatchApduResponseReceived(HashMap<Integer, String> apduResponses) {
		if (isTagPin) {
			pin = apduResponses.get(1);
			// Drops the last four characters; an empty remainder is reported as a key error and
			// the flow stops there.
			pin = pin.substring(0, pin.length() - 4);
			if (pin.equals("")) {
				Util.dialogErro("密钥错误,请联系商户。");
				Util.closeProgressDialog();
			} else {
				// No order id is used for a balance enquiry; the same type "100001" is sent again
				// in the enquiry.
				macapdu(cardNum, pin, cidao, "", time, "100001");
				// Cleared so the next batch reply, the MAC, takes the else branch.
				isTagPin = false;
			}
		} else {
			String mac = apduResponses.get(1);
			mac = mac.substring(0, mac.length() - 4);
			if (mac.equals("")) {
				Util.dialogErro("密钥错误,请联系商户。");
				Util.closeProgressDialog();
			} else {
				// The enquiry is built only when a network is active; otherwise the progress
				// dialog closes and a toast reports no signal.
				if (Util.getActiveNetwork(Info.currentContext) != null) {
					new AsyncInquire(Info.zhongduanid, "100001", "156", cardNum,
							pin, cidao, time, mac, random);
					// Clears the password so a further enquiry needs it entered again.
					et_dysj_cardmima.setText("");
				} else {
					Util.closeProgressDialog();
					Toast.makeText(Info.currentActivity, "您的手机当前无可用网络信号",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onGetKsnCompleted(String ksn) {
		// The KSN is compared upper-cased with the stored terminal id; on mismatch only the dialog
		// text changes and no swipe starts.
		if (!ksn.toUpperCase().equals(Info.zhongduanid)) {
			Util.shuakaDialog.setText("当前刷卡器与登录时刷卡器不匹配，请更换。");
		} else {
			time = Utils.getSendTime();
			if (swiper.getCSwiperState() == CSwiperControllerState.STATE_IDLE) {
				// The send time plus "80" is turned into bytes and back into a hex string, and
				// that string seeds the swipe as its random number.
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

	@Override
	public void onReturnPinPadMappingFromViPOS(String mapping) {

	}

	@Override
	public void onReturnEPBFromViPOS(String epb) {

	}

	private void macapdu(String pan, String pin, String tracks2, String orderId,
			String orderTime, String transType) {
		// Fields are joined with spaces, ASCII-encoded to hex and followed by 0x80, then
		// zero-padded to a multiple of 8 bytes.
		String sendStr = pan + " " + pin + " " + tracks2 + " " + orderId + " "
				+ " " + orderTime + " " + transType;
		Utils.getLog("===>orderId", orderId+"");
		Utils.getLog("===>orderTime", orderTime+"");
		Utils.getLog("===>transType", transType+"");
		Utils.getLog("===>transAmt", "");
		HashMap<Integer, String[]> apdus = new HashMap<Integer, String[]>();
		sendStr = SdUtils.bytesToHexString(sendStr.getBytes());
		sendStr = sendStr + "80";
		byte[] weibyte = null;

		// Example: 20 text bytes plus 0x80 make 21 bytes; 21 % 8 = 5, so 3 zero bytes are added
		// for 24; with no remainder nothing is added.
		if (sendStr.length() / 2 % 8 != 0) {
			int temp1 = 8 - ((sendStr.length()) / 2) % 8;
			weibyte = new byte[temp1];
			weibyte[0] = 0x00;
		}
		// Eight zero bytes lead the MAC data; in the example above the total becomes 8 + 24 = 32
		// bytes.
		byte[] toubyte = new byte[8];// 头8个字节
		String tou = SdUtils.bytesToHexString(toubyte);
		String wei1 = "";
		if (weibyte != null) {
			wei1 = SdUtils.bytesToHexString(weibyte);
		}
		String macData = tou + sendStr + wei1;

		// Byte count as four hex digits: 32 bytes gives "20", padded to "0020".
		String strLength = get4char(Integer.toHexString(macData.length() / 2));
		apdus.put(1, new String[] { "15", time,
				"80FA05" + strLength + macData });
		swiper.batchExchangeAPDU(apdus);
	}

	/**
	 * Left-pads with zeros to four characters, e.g. "1a" becomes "001a"; a string of four or more
	 * characters is returned unchanged.
	 */
	public String get4char(String str) {
		String temp = "";
		for (int i = 0; i < 4 - str.length(); i++) {
			temp += "0";
		}
		return temp + str;
	}

	/**
	 * After this the field is null, so any caller must fetch a new controller before touching it
	 * again.
	 */
	private void stopSwiper() {
		swiper.deleteCSwiper();
		app.endCallStateService();
		swiper = null;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Skips the teardown when a callback has already released the controller.
		if (swiper != null) {
			stopSwiper();
			swiper = null;
		}
	}

	@Override
	public void onCancle() {
		// Stops the reader only while it is recording; in any other state the cancel does nothing.
		if (swiper != null
				&& (swiper.getCSwiperState() == CSwiperControllerState.STATE_RECORDING)) {
			swiper.stopCSwiper();
		}
	}
}
