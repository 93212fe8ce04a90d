/*
 * Offers two registration paths, merchant and personal. Clicking either one starts the matching
 * activity through Info.currentActivity and closes this screen; the back bar labelled "login" goes
 * back.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.hxkj.util.Info;

public class BpDysjApplyActivity extends Activity implements View.OnClickListener {
	private RelativeLayout re_dysj_merchant;
	private LinearLayout ib_dycf_shouye;
	private RelativeLayout re_dysj_geren;
	TextView textBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_applyuser);
		Info.currentActivity = this;
		Info.currentContext = this;
		initView();
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The globals are set again on resume, so after returning from another screen
		// Info.currentActivity, which onClick relies on, points here again.
		Info.currentActivity = this;
		Info.currentContext = this;
	}
	
	private void initView() {
		re_dysj_geren = (RelativeLayout) findViewById(R.id.re_dysj_geren);
		re_dysj_geren.setOnClickListener(this);
		re_dysj_merchant= (RelativeLayout) findViewById(R.id.re_dysj_merchant);
		re_dysj_merchant.setOnClickListener(this);
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack=(TextView)ib_dycf_shouye.findViewById(R.id.back_text);
		textBack.setText("登录");
		ib_dycf_shouye.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {	
		Intent intent = new Intent();
		if(v.getId()==R.id.re_dysj_merchant){
			intent.setClass(Info.currentActivity, BpDysjApplyMERActivity.class);
			Info.currentActivity.startActivity(intent);
			// Finishing after the start removes this chooser from the back stack.
			Info.currentActivity.finish();
		}else if(v.getId()==R.id.re_dysj_geren){
			intent.setClass(Info.currentActivity, BpDysjApplyGRActivity.class);
			Info.currentActivity.startActivity(intent);
			Info.currentActivity.finish();
		}else if(v.getId() == R.id.ib_dycf_shouye){	
			    // super is called directly, bypassing any onBackPressed override.
			    super.onBackPressed();
		}
	}
	
}
