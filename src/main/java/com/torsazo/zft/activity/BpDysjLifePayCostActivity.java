/*
 * Shows a fixed notice that bill payment is not available, with one back control that closes the
 * page. The page registers itself in the shared Info page fields like the other screens but takes
 * no input.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cr.hxkj.util.Info;

/**
 * 生活缴费：业务未开通，只显示提示。
 */
public class BpDysjLifePayCostActivity extends Activity {
	private LinearLayout ib_dycf_shouye;
	TextView textBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_lifepay);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		textBack.setText("主页");
		ib_dycf_shouye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again as the current page on resume, so shared code that reads
		// Info.currentActivity sees this screen after the user returns to it.
		Info.currentActivity = this;
		Info.currentContext = this;
	}
}
