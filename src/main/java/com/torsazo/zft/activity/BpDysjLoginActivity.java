/*
 * Reads the phone and password and refuses an empty value with a toast naming the first missing
 * one. Otherwise it starts AsyncUserLogin with the terminal id. The two text links open
 * registration and password recovery. The back control and the system back key both only finish
 * this page.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cr.hxkj.biz.AsyncUserLogin;
import com.cr.hxkj.util.Info;

/**
 * 登录：手机号和密码，登录成功后 AsyncUserLogin 打开主页或个人中心并关闭本页。
 */
public class BpDysjLoginActivity extends Activity implements View.OnClickListener {
	private EditText et_dysj_phone;
	private EditText et_dysj_pwd;
	private Button bt_dysj_login;
	private TextView tv_dysj_regist;
	private TextView tv_dysj_forget;
	private LinearLayout ib_dycf_shouye;
	TextView textBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_login);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		initView();
	}

	private void initView() {
		et_dysj_phone = (EditText) findViewById(R.id.et_dysj_phone);
		et_dysj_pwd = (EditText) findViewById(R.id.et_dysj_pwd);
		bt_dysj_login = (Button) findViewById(R.id.bt_dysj_login);
		bt_dysj_login.setOnClickListener(this);
		tv_dysj_regist = (TextView) findViewById(R.id.tv_dysj_regist);
		tv_dysj_regist.setOnClickListener(this);
		tv_dysj_forget = (TextView) findViewById(R.id.tv_dysj_forget);
		tv_dysj_forget.setOnClickListener(this);
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		textBack.setText("退出");
		ib_dycf_shouye.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_dysj_login) {
			String phone = et_dysj_phone.getText().toString().trim();
			// The password is taken untrimmed, so leading or trailing spaces are sent as part of
			// it; only the phone is trimmed.
			String pwd = et_dysj_pwd.getText().toString();
			if (phone.equals("")) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (pwd.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				// 自带加载框，成功后打开下一页
				new AsyncUserLogin(Info.zhongduanid, phone, pwd, "OK");
			}
		} else if (v.getId() == R.id.tv_dysj_regist) {
			startActivity(new Intent(this, BpDysjApplyActivity.class));
		} else if (v.getId() == R.id.tv_dysj_forget) {
			// No xg extra is passed, so the reset page shows its recovery title and a back label
			// pointing to login.
			startActivity(new Intent(this, BpDysjChangePsActivity.class));
		} else if (v.getId() == R.id.ib_dycf_shouye) {
			finish();
		}
	}

	/**
	 * Overridden so that the system back key does exactly what the back control does, which is
	 * finish this page.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
