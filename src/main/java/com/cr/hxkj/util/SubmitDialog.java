/*
 * Confirmation dialog whose one button acts according to the string passed as ok, then always
 * dismisses itself. The actions navigate or close screens through the Activity and flags held in
 * Info, so Info.currentActivity must be set before the button is pressed. setContent fills the
 * title and message, and it needs show() first because the text views are found in onCreate.
 */
package com.cr.hxkj.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsazo.zft.activity.BpDysjUserCenterActivity;
import com.torsazo.zft.activity.MainActivity;
import com.torsazo.zft.activity.R;

public class SubmitDialog extends Dialog {
	TextView tv_title,tv_msg;
	Context context;
	int Id;
	String ok;

	public SubmitDialog(Context context,int theme ,int id,String ok) {
		super(context, theme);
		this.context = context;
		this.Id = id;
		this.ok = ok;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Id);
		Button button = (Button) findViewById(R.id.bt_dysj_apply);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "ok" and "grOk" branches do the same thing. The string values are distinct,
				// so at most one branch below runs, and an unknown value only dismisses the
				// dialog. A null ok throws NullPointerException on click.
				if (ok.equals("ok")) {
					Intent intent = new Intent(Info.currentActivity, BpDysjUserCenterActivity.class);
					Info.cc = true;
					Info.ciaozt="sub";
					Info.authStatus = "null";
					Info.currentActivity.startActivity(intent);
					Info.currentActivity.finish();
				}else if (ok.equals("grOk")) {
					Intent intent = new Intent(Info.currentActivity, BpDysjUserCenterActivity.class);
					Info.cc = true;
					Info.ciaozt="sub";
					Info.authStatus = "null";
					Info.currentActivity.startActivity(intent);
					Info.currentActivity.finish();
				}
				if (ok.equals("kaitong")) {
					Info.cc = true;
					Info.ciaozt="login";
					Intent intent=new Intent(Info.currentActivity,MainActivity.class);
					Info.currentActivity.startActivity(intent);
					Info.currentActivity.finish();
				}
				if(ok.equals("psw")){
					//简单重置关闭窗口
					Info.currentActivity.finish();
				}
				if (ok.equals("qianming")) {
					// Each stored payment Activity is finished only if it is set, and the current
					// one is finished last.
					if(Info.getMoneyActivity!=null)Info.getMoneyActivity.finish();
					if(Info.kaKaActivity!=null)Info.kaKaActivity.finish();
					if(Info.visaActivity!=null)Info.visaActivity.finish();
					if(Info.phoneActivity!=null)Info.phoneActivity.finish();
					if(Info.yuEActivity!=null)Info.yuEActivity.finish();
					Info.currentActivity.finish();
				
					
				}
				SubmitDialog.this.dismiss();
			}
		});
		tv_msg = (TextView) findViewById(R.id.dialog_content);
		tv_title = (TextView) findViewById(R.id.dialog_title);
	}
	public void setContent(String title,String msg){
		tv_msg.setText(msg);
		tv_title.setText(title);
	}

}
