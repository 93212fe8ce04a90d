package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.cswiper.CSwiperController;
import com.cr.hxkj.biz.AsyncFee;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.SdUtils;
import com.cr.hxkj.util.ShuaKaDialog;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

import java.util.HashMap;

/**
 * Credit card repayment entry. The card number is typed or filled from a swipe, and Next requests
 * the fee for the entered amount.
 */
public class BpDysjVisaActivity extends Activity implements View.OnClickListener,CSwiperController.CSwiperStateChangedListener,SwiperCancleCallBack{
	
	private LinearLayout ib_dycf_shouye;
	private Button bt_dysj_shuaka;
	private EditText et_dysj_cardmima;
	private AutoCompleteTextView et_dysj_sjnumber;	
	private TextView tv_dysj_sustain;
	private EditText et_dysj_user;
	TextView textBack;
	private MyApplication app;
	private String time;
	private Button bt_dysj_next;
	CSwiperController swiper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_xycard);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.visaActivity = this;
		Info.activityList.add(this);
		// The KSN is requested only when the reader is idle. onGetKsnCompleted then starts the
		// actual swipe.
		ShuaKaDialog.isShuaKa = true;
		app = (MyApplication) getApplicationContext();
		swiper = app.getMySwiperControl(BpDysjVisaActivity.this);
		swiper.setDetectDeviceChange(true);
		app.startCallStateService();
		if(Util.shuakaDialog==null){
			Util.ShowShuakaDialog("正在检测刷卡器",this);
		}else{
			Util.shuakaDialog.setText("正在检测刷卡器");
		}
		if(swiper.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE)
			swiper.getCSwiperKsn();
		
		initView();
		
	}
	
	protected void onResume(){
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.visaActivity = this;		
	}

	
	private void initView() {
		et_dysj_sjnumber = (AutoCompleteTextView)findViewById(R.id.et_dysj_sjnumber);
		
			// Relies on Info.currentActivity having been set to this in onCreate before initView
			// runs.
			SharedPreferences sharedPref = Info.currentActivity.getSharedPreferences("userxinka", Activity.MODE_PRIVATE);
			String uu = sharedPref.getString("xinka", "");	
		if(uu.length()>0){
			String[] suggestions = new String[] {
					uu};
			ArrayAdapter<String> adapt = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, suggestions);
			et_dysj_sjnumber.setAdapter(adapt);
		}
		
		
		et_dysj_cardmima = (EditText)findViewById(R.id.et_dysj_cardmima);
		  // Limits the amount to two decimal places, e.g. "12.345" becomes "12.34". A leading "."
		  // clears the field. Each delete fires this watcher again, so a longer tail is trimmed
		  // one character per call.
		  et_dysj_cardmima.addTextChangedListener(new TextWatcher(){
	            public void afterTextChanged(Editable edt) {
	                String temp = edt.toString();       
	                int posDot = temp.indexOf(".");
	                if (posDot < 0) return;
	                if(posDot==0) {//security feature: don't happen cellMoney can start with '.'
	                    edt.delete(0, temp.length());
	                    return;
	                }
	                if (temp.length() - posDot - 1 > 2)//two more digital will be deleted automatically
	                {
	                    edt.delete(posDot + 3, posDot + 4);
	                }
	            }

	 
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	 
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	 
	            }
	        });
		bt_dysj_shuaka = (Button)findViewById(R.id.bt_dysj_shuaka);
		bt_dysj_shuaka.setOnClickListener(this);
		bt_dysj_next = (Button)findViewById(R.id.bt_dysj_next);
		bt_dysj_next.setOnClickListener(this); 
		ib_dycf_shouye = (LinearLayout)findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);//返回的文字显示
		textBack.setText("主页");//返回的显示文字
		ib_dycf_shouye.setOnClickListener(this);
		tv_dysj_sustain = (TextView)findViewById(R.id.tv_dysj_sustain);
		tv_dysj_sustain.setOnClickListener(this);
		et_dysj_user = (EditText)findViewById(R.id.et_dysj_user);
		
	}

	public void onClick(View v){
		if(v.getId()==R.id.bt_dysj_shuaka){
			swiper = app.getMySwiperControl(BpDysjVisaActivity.this);
			swiper.setDetectDeviceChange(true);
			app.startCallStateService();
			if(Util.shuakaDialog==null){
				Util.ShowShuakaDialog("正在检测刷卡器",this);
			}else{
				Util.shuakaDialog.setText("正在检测刷卡器");
			}
			if(swiper.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE)
				swiper.getCSwiperKsn();
		}else if(v.getId()==R.id.tv_dysj_sustain){
			//点击支持的银行跳转至支持的银行列表
			Intent intent = new Intent();
			intent.setClass(Info.currentActivity, SustainBankListXY.class);	
			Info.currentActivity.startActivity(intent);

			
		}else if(v.getId() == R.id.ib_dycf_shouye){//退出返回主页的按钮
			super.onBackPressed();
		}else if(v.getId()==R.id.bt_dysj_next){//下一步的按钮
			if(et_dysj_sjnumber.getText().toString().equals("")){
				Toast.makeText(BpDysjVisaActivity.this, "请输入信用卡卡号或刷卡", Toast.LENGTH_SHORT).show();
			}else if(et_dysj_sjnumber.getText().toString().length() < 15 || et_dysj_sjnumber.getText().toString().contains("*")){
				Toast.makeText(BpDysjVisaActivity.this, "信用卡卡号格式不正确", Toast.LENGTH_SHORT).show();
			}else if(et_dysj_user.getText().toString().length()<1){
				Toast.makeText(BpDysjVisaActivity.this, "请输入收款人姓名", Toast.LENGTH_SHORT).show();
			}else if(et_dysj_cardmima.getText().toString().length()<1){
				Toast.makeText(BpDysjVisaActivity.this, "请输入还款金额", Toast.LENGTH_SHORT).show();
			}else{
				
				
				
					Double double1 = Double.valueOf(et_dysj_cardmima.getText().toString());
					//金额
					Info.strmoney = double1.toString();
					// Info.strmoney is already set before this check, even when the amount is
					// rejected.
					if(double1 <0.01){
						Toast.makeText(Info.currentActivity, "请输入正确的金额", Toast.LENGTH_SHORT).show();
					}else{

						Info.strorderdes = "信用卡卡号： "+et_dysj_sjnumber.getText().toString()+"\n还款人姓名："+et_dysj_user.getText().toString();

						Info.visaCrad =et_dysj_sjnumber.getText().toString();

						Info.accountName = et_dysj_user.getText().toString();
						
						Info.transType = "100002";//交易类型
						
						// Stores the last card number, which initView offers as the single
						// autocomplete suggestion.
						SharedPreferences settings = Info.currentContext.getSharedPreferences("userxinka", Activity.MODE_PRIVATE);//存入在SharedPreferences中

						SharedPreferences.Editor editor = settings.edit();
						editor.putString("xinka", Info.visaCrad);
						editor.commit();
						
						
						String time = Utils.getSendTime();					
						Util.showLoadingDialog("正在查询手续费");
						String qian;
						// Converts Double.toString output to cents. Below 1, the value is rounded,
						// so "0.29" becomes "29". Otherwise a one-digit fraction gets a zero, so
						// "12.5" becomes "1250" and "100.0" becomes "10000". Two digits just drop
						// the dot, so "12.34" becomes "1234".
						if(Info.strmoney.substring(0, Info.strmoney.indexOf(".")).equals("0")){
							// round to whole cents so values like 0.29 do not become 28
							Double money = (double) Math.round(Double.valueOf(Info.strmoney)*100);
							qian = money+"";
							qian = qian.substring(0, qian.indexOf("."));
						}else{
						String hou = Info.strmoney.substring(Info.strmoney.indexOf("."), Info.strmoney.length());		
						if(hou.length()!=3){
							qian = Info.strmoney.replace(".", "")+"0";
						}else{
							qian =Info.strmoney.replace(".", "");
						}
						}
						// The amount argument is in cents, as built above.
						new AsyncFee(Info.zhongduanid, Info.transType, qian, Info.visaCrad, time,Info.accountName);
					}
			}
		}		 
	}

	@Override
	public void onDecodeCompleted(HashMap<String, String> result) {
		// The decoded masked PAN replaces whatever card number was typed.
		Util.closeShuaKaDialog();
		stopSwiper();
		String maskedPAN = result.get("maskedPAN");
		et_dysj_sjnumber.setText(maskedPAN);
	}

	@Override
	public void onDecodeError(CSwiperController.DecodeResult decodeResult) {
		Util.closeShuaKaDialog();
		Util.showToastMsg("刷卡失败，请重试");
		stopSwiper();
	}



	@Override
	public void onWaitingForCardSwipe() {
		if(Util.shuakaDialog==null){
			Util.ShowShuakaDialog("请刷卡",this);
		}else{
			Util.shuakaDialog.setText("请刷卡");
		}
	}

	@Override
	public void onDevicePlugged() {
		if(Util.shuakaDialog==null){
			Util.ShowShuakaDialog("正在验证刷卡器",this);
		}else{
			Util.shuakaDialog.setText("正在验证刷卡器");
		}
	}

	@Override
	public void onDeviceUnplugged() {
		stopSwiper();
		if(Util.shuakaDialog==null){
			Util.ShowShuakaDialog("请插入您的刷卡器",this);
		}else{
			Util.shuakaDialog.setText("请插入您的刷卡器");
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) {		
		String msg;
		// Unlisted error codes are shown as the bare number, followed by the reader's message.
		if(errorCode == -1) {
			msg="错误";
		}
		else if(errorCode == -2) {
			msg="无法启动";
		}
		else if(errorCode == -3) {
			msg="获取设备编号失败";
		}
		else if(errorCode == -4) {
			msg="获取固件版本失败";
		}
		else if(errorCode == -5) {
			msg="盒子电池电压不够";
		}
		else if(errorCode == -6) {
			msg="无法输入数据";
		}
		else if(errorCode == -7) {
			msg="启动刷卡器失败";
		}
		else if(errorCode == -8) {
			msg="未知错误";
		}
		else if(errorCode == -9) {
			msg="无法启动主键";
		}
		else if(errorCode == -10) {
			msg="设备无响应";
		}
		else {
			msg=errorCode+"";
		}
		Util.showToastMsg(msg+" "+errorMessage);
		stopSwiper();
	}

	@Override
	public void onInterrupted() {
		Util.closeShuaKaDialog();
		Util.showToastMsg("刷卡中断");
		stopSwiper();
	}

	@Override
	public void onNoDeviceDetected() {
		stopSwiper();
		if(Util.shuakaDialog==null){
			Util.ShowShuakaDialog("请插入您的刷卡器",this);
		}else{
			Util.shuakaDialog.setText("请插入您的刷卡器");
		}
	}

	@Override
	public void onTimeout() {
		Util.showToastMsg("刷卡超时，请重试");
		stopSwiper();
		Util.closeShuaKaDialog();
	}

	@Override
	public void onWaitingForDevice() {
	}

	@Override
	public void onApduResponseReceived(String response) {
		
	}

	@Override
	public void onBatchApduResponseReceived(HashMap<Integer, String> apduResponses) {
		
	}

	@Override
	public void onGetKsnCompleted(String ksn) {	
		
		// The reader's KSN, uppercased, must equal the terminal id from login. On a mismatch the
		// dialog says so, and the reader is left running.
		if(!ksn.toUpperCase().equals(Info.zhongduanid)){
			Util.shuakaDialog.setText("当前刷卡器与登录时刷卡器不匹配，请更换。");
		}else{
			time = Utils.getSendTime();
			if(swiper.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE){	
				// The swipe's random number is the send time with "80" appended, passed through
				// the hex conversion helpers.
				time = time+"80";
				time = SdUtils.bytesToHexString(SdUtils.hexStringToByteArray(time));
				swiper.startCSwiperWithRandomNumber(time);
			}else{
				stopSwiper();
			}
		}
		
		
	}

	@Override
	public void onCardSwipeDetected() {
		// Assumes the swipe dialog already exists, since it was shown while waiting for the swipe.
		Util.shuakaDialog.setText("处理中，请稍候");
	}
	
	/**
	 * Nulls swiper after releasing it. Callers must hold a live swiper, and the swipe button
	 * re-fetches one from the application.
	 */
	private void stopSwiper() {	
		swiper.deleteCSwiper();
		app.endCallStateService();
		swiper = null;
	}

	@Override
	public void onReturnEPBFromViPOS(String epb) {
		
	}

	@Override
	public void onReturnPinPadMappingFromViPOS(String mapping) {
		
	}
	
	protected void onDestroy(){
		super.onDestroy();
		// Releases the reader only if no callback has already stopped it.
		if(swiper!=null){
			stopSwiper();
			swiper = null;
		}		
	}

	@Override
	public void onCancle() {
		// Only a reader that is still recording is stopped. An idle or released reader is left
		// alone.
		if(swiper!=null && swiper.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_RECORDING) {
			swiper.stopCSwiper();
		}
	}
}
