package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.hxkj.biz.AsyncAccountInquire;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

public class BpDysjUserCenterActivity extends Activity implements View.OnClickListener {
	RelativeLayout userInfo;
	RelativeLayout changePsw;
	RelativeLayout checkUpdate;
	RelativeLayout aboutUs;
	RelativeLayout questionA;
	TextView userPhone,userStatus,toAuth,textBack,updateStatus;
	Button unregistLogin;
	private LinearLayout ib_dycf_shouye;
	String accountType = null;
	public Button refreshStatus;
	public boolean isUpdate = false;
	String merchantId;
	/**
	 * Re-posts itself while MyApplication.currentTime is above zero, so the button label follows the
	 * countdown. At zero (or below, when a tick lands after the count was cleared) it re-enables the
	 * button and cancels and clears the shared timer, so the next startTimer begins fresh.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (MyApplication.currentTime<=0) {
				refreshStatus.setText("刷新状态");
				refreshStatus.setClickable(true);
				if (MyApplication.freshTimer != null) {
					MyApplication.freshTimer.cancel();
				}
				MyApplication.freshTimer = null;
			} else {
				refreshStatus.setText(MyApplication.currentTime+ "");
				refreshStatus.setClickable(false);
				handler.sendEmptyMessage(0);
			}

			return true;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_usercenter);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.currentActivity2 = this;
		Info.activityList.add(this);
		initView();
	}
	private void initView(){
		ib_dycf_shouye = (LinearLayout)findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);//返回的文字显示
		userInfo  = (RelativeLayout)findViewById(R.id.user_info);
		changePsw  = (RelativeLayout)findViewById(R.id.user_change_psw);
		checkUpdate  = (RelativeLayout)findViewById(R.id.user_check_update);
		aboutUs  = (RelativeLayout)findViewById(R.id.user_about);
		questionA  = (RelativeLayout)findViewById(R.id.user_q_a);
		userPhone = (TextView)findViewById(R.id.user_phone);
		userStatus = (TextView)findViewById(R.id.user_auth_status);
		toAuth = (TextView)findViewById(R.id.user_to_auth);
		updateStatus = (TextView)findViewById(R.id.user_update_tip);
		unregistLogin = (Button)findViewById(R.id.user_unregist_login);
		String account = null;
		//判断用户的账户状态
		if(BpposClass.accountLogIn != null){
			accountType = BpposClass.accountLogIn.getAccountType();
			account = BpposClass.accountLogIn.getAccountName();
			merchantId = BpposClass.accountLogIn.getMerchantId();
		}else{
			accountType = BpposClass.userInfo.getSettleAccountType();
			account = BpposClass.userInfo.getAccountName();
			merchantId = BpposClass.userInfo.getMerchantId();
		}

		// Shows the first and last four characters, e.g. "13812345678" becomes "1381****5678". The
		// account must have at least 4 characters or substring throws.
		userPhone.setText(account.substring(0, 4) + "****"+account.substring(account.length()-4, account.length()));
		refreshStatus = (Button)findViewById(R.id.user_center_refresh);
		if(MyApplication.freshTimer == null)
			refreshStatus.setClickable(false);
		else
			refreshStatus.setClickable(true);
		ib_dycf_shouye.setOnClickListener(this);
		userInfo.setOnClickListener(this);
		changePsw.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		questionA.setOnClickListener(this);
		unregistLogin.setOnClickListener(this);
		refreshStatus.setOnClickListener(this);
		updateUI();

	}
	/**
	 * Account status "1" means authenticated. Any other status shows the refresh button, starts
	 * the countdown and sends a fresh account inquiry.
	 */
	public void updateUI(){
		textBack.setText("退出");//退出按钮上的字体显示
		if(BpposClass.accountLogIn != null) {
			if (!BpposClass.accountLogIn.getAccountStatus().equals("1")) {
				refreshStatus.setVisibility(View.VISIBLE);
				MyApplication.startTimer();
				handler.sendEmptyMessage(0);
				new AsyncAccountInquire(BpDysjUserCenterActivity.this, Info.zhongduanid, BpposClass.accountLogIn.getMerchantId());
			} else
				refreshStatus.setVisibility(View.GONE);
		}else if(BpposClass.userInfo != null){
			if (!BpposClass.userInfo.getAccountStatus().equals("1")) {
				refreshStatus.setVisibility(View.VISIBLE);
				MyApplication.startTimer();
				handler.sendEmptyMessage(0);
				new AsyncAccountInquire(BpDysjUserCenterActivity.this, Info.zhongduanid, BpposClass.userInfo.getMerchantId());
			} else
				refreshStatus.setVisibility(View.GONE);
		}
			toAuth.setVisibility(View.GONE);
		// With no account login, userInfo is read without a null check, so one of the two must
		// always be set.
		if(BpposClass.accountLogIn ==null) {
			// 设置如果是已认证用户就设为，改变刷卡退出的字样显示
			if(BpposClass.userInfo.getAccountStatus().equals("1")) {
				userStatus.setText("已认证用户");
				textBack.setText("主页");
			}else{
				userStatus.setText("认证中");
			}
		}else {
			//设置如果是已认证用户就设为，改变刷卡退出的字样显示
			if(BpposClass.accountLogIn.getAccountStatus().equals("1")) {
				userStatus.setText("已认证用户");
				textBack.setText("主页");
		}else {
				userStatus.setText("认证中");
			}
			}

	}

	protected void onResume(){
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
		// Restarts the countdown loop on return, since the handler stops posting once the time
		// reaches zero.
		handler.sendEmptyMessage(0);
	}

	public void onClick(View v){
		switch (v.getId()){
			case R.id.ib_dycf_shouye:
				onBackPressed();
				break;
			case R.id.user_center_refresh:
				// Uses the merchantId captured in initView, not a re-read of the login objects.
				MyApplication.startTimer();
				handler.sendEmptyMessage(0);
				new AsyncAccountInquire(BpDysjUserCenterActivity.this,Info.zhongduanid,merchantId);
				break;
			case R.id.user_info:
				startActivity(new Intent(BpDysjUserCenterActivity.this,UserInfoActivity.class));
				break;
			case R.id.user_change_psw:
				Intent intent_modify = new Intent(BpDysjUserCenterActivity.this,BpDysjChangePsActivity.class);
				intent_modify.putExtra("xg", "1");
				startActivity(intent_modify);
				break;
			case R.id.user_check_update:
				Util.showToastMsg("已是最新版本");
				break;
			case R.id.user_about:
				startActivity(new Intent(BpDysjUserCenterActivity.this,AboutUsActivity.class));
				break;
			case R.id.user_q_a:
				startActivity(new Intent(BpDysjUserCenterActivity.this,QandAActivity.class));
				break;
			case R.id.user_unregist_login:
				// Clears stored preferences and closes the main screen and this one before opening
				// login, so back navigation cannot return to a logged-out session.
				Utils.clearSharedPref();
				BpposClass.accountLogIn = null;
				BpposClass.userInfo = null;
				if (Info.currentActivityMain != null) Info.currentActivityMain.finish();
				finish();
				startActivity(new Intent(BpDysjUserCenterActivity.this,BpDysjLoginActivity.class));
				if(BpposClass.init!=null){
					BpposClass.init.setRespCode("9003");
				}
				break;
		}
	}


	/**
	 * Time of the last unconfirmed back press. A second press within 2000 ms exits through
	 * onTerminate.
	 */
	long time = 0;
	@Override
	public void onBackPressed(){
		if (BpposClass.accountLogIn != null) {
			// After an update, account-login users go back to MainActivity. Users without one are
			// sent to login.
			if (isUpdate) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}else {
				if (BpposClass.accountLogIn.getAccountStatus().equals("1")) {
					super.onBackPressed();
				} else {
					if (System.currentTimeMillis() - time > 2000) {
						time = System.currentTimeMillis();
						Util.showToastMsg("再按一次退出应用");
					} else {
						MyApplication app = (MyApplication) getApplication();
						app.onTerminate();
					}
				}
			}
		}else{
			if (isUpdate) {
				Util.showToastMsg("为确保账户安全，请重新登录");
				startActivity(new Intent(BpDysjUserCenterActivity.this, BpDysjLoginActivity.class));
				finish();
			}else {
				if (System.currentTimeMillis() - time > 2000) {
					time = System.currentTimeMillis();
					Util.showToastMsg("再按一次退出应用");
				} else {
					MyApplication app = (MyApplication) getApplication();
					app.onTerminate();
				}
			}
		}
	}
}
