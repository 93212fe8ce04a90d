/*
 * Collects the phone number, settlement account name and number, and a new password typed twice.
 * It refuses the form while any field is empty or the two passwords differ, and otherwise hands
 * the values with the terminal id to AsyncFindPsw. One screen serves both password change and
 * recovery, and only the title and back label differ, chosen from the xg extra. The page registers
 * itself as Info.currentActivity on create and again on every resume, so shared code that acts on
 * the current page reaches this screen.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cr.hxkj.biz.AsyncFindPsw;
import com.cr.hxkj.util.Info;

/**
 * 修改密码（个人中心，extra xg = "1"）或找回密码（登录页）。
 * 成功对话框 ("psw") 关闭 Info.currentActivity，即本页。
 */
public class BpDysjChangePsActivity extends Activity implements View.OnClickListener {
	private EditText et_dysj_phone, et_dysj_settlename, et_dysj_settleno, et_dysj_newpwd,
			et_dysj_newpwd2;
	private Button bt_dysj_submit;
	private LinearLayout ib_dycf_shouye;
	TextView textBack, textTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_changeps);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		initView();
	}

	private void initView() {
		et_dysj_phone = (EditText) findViewById(R.id.et_dysj_phone);
		et_dysj_settlename = (EditText) findViewById(R.id.et_dysj_settlename);
		et_dysj_settleno = (EditText) findViewById(R.id.et_dysj_settleno);
		et_dysj_newpwd = (EditText) findViewById(R.id.et_dysj_newpwd);
		et_dysj_newpwd2 = (EditText) findViewById(R.id.et_dysj_newpwd2);
		bt_dysj_submit = (Button) findViewById(R.id.bt_dysj_submit);
		bt_dysj_submit.setOnClickListener(this);

		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		textTitle = (TextView) findViewById(R.id.title_text);
		// A missing extra makes getStringExtra return null, and "1".equals(null) is false, so any
		// value other than "1", or no extra at all, gives the recovery texts.
		if ("1".equals(getIntent().getStringExtra("xg"))) {
			textTitle.setText("修改密码");
			textBack.setText("个人中心");
		} else {
			textTitle.setText("找回密码");
			textBack.setText("登录");
		}
		ib_dycf_shouye.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These are set again on resume because these globals are shared, and a page opened on top
		// of this one replaces them while this one is covered.
		Info.currentActivity = this;
		Info.currentContext = this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_dysj_submit) {
			// The phone and account fields are trimmed but the passwords are not, so spaces typed
			// in a password are kept and count in the match check below.
			String phone = et_dysj_phone.getText().toString().trim();
			String settleName = et_dysj_settlename.getText().toString().trim();
			String settleNo = et_dysj_settleno.getText().toString().trim();
			String newPwd = et_dysj_newpwd.getText().toString();
			String newPwd2 = et_dysj_newpwd2.getText().toString();
			// The completeness check runs first, so with the second password still blank the user
			// sees the fill-in message rather than the mismatch one.
			if (phone.equals("") || settleName.equals("") || settleNo.equals("")
					|| newPwd.equals("") || newPwd2.equals("")) {
				Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			} else if (!newPwd.equals(newPwd2)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				new AsyncFindPsw(Info.zhongduanid, phone, settleName, settleNo, newPwd);
			}
		} else if (v.getId() == R.id.ib_dycf_shouye) {
			finish();
		}
	}
}
