/*
 * Shows a success screen after an application, with one button that opens the main screen and
 * finishes this one, and one that opens the photo authentication screen with extra "title" set to
 * 1. The back key exits the whole app only when it is pressed twice within 1.5 seconds.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.cr.hxkj.util.Info;

public class BpLdswApplyGRSucessActivity extends Activity implements
		OnClickListener {

	private Button btn_Auth,toMain ;
	/**
	 * Time of the last first back press, in milliseconds; starting at 0 makes the first press
	 * always show the toast.
	 */
	long kaiguan = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ldsw_activity_applaysucess);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.currentActivity2 = this;
		Info.activityList.add(this);
		initView();
	}

	private void initView(){
		toMain = (Button)findViewById(R.id.btn_tomain);
		btn_Auth = (Button)findViewById(R.id.btn_shiren);
		toMain.setOnClickListener(this);
		btn_Auth.setOnClickListener(this);
	}

	public void onClick(View v) {
		if(v.getId()==R.id.btn_tomain){
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}else if(v.getId() == R.id.btn_shiren){
			Intent intent = new Intent(this, BpLdswPhotoAuthActivity.class);
			intent.putExtra("title", 1);
			startActivity(intent);
		}
	}

	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.currentActivity2 = this;
	}
	public void onBackPressed() {
		// Example: a press at t, then another at t+1000, kills the process; a second press at
		// t+2000 only shows the toast again and restarts the window.
		if (System.currentTimeMillis() - kaiguan > 1500) {
			kaiguan = System.currentTimeMillis();
			Toast.makeText(Info.currentActivity, "再按一次退出应用！",
					Toast.LENGTH_LONG).show();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
}
