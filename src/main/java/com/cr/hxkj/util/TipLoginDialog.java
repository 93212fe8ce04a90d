/*
 * Two-button prompt with the fixed mydialog style. Confirm starts InitActivity from
 * Info.currentContext and closes the dialog; cancel only closes it. setContent fills the title and
 * message and needs show() first, since the text views are found in onCreate.
 */
package com.cr.hxkj.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsazo.zft.activity.InitActivity;
import com.torsazo.zft.activity.R;

public class TipLoginDialog extends Dialog {
	TextView tv_title,tv_msg;
	Context context;
	int Id;
	String ok;

	public TipLoginDialog(Context context,int id,String ok) {
		super(context, R.style.mydialog);
		this.context = context;
		this.Id = id;
		this.ok = ok;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Id);
		// Both buttons must exist in the layout passed as id, or setting their listeners throws
		// NullPointerException.
		Button button = (Button) findViewById(R.id.dialog_ok);
		Button btn_Cancel = (Button) findViewById(R.id.dialog_cancle);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Info.currentContext must be non-null here, because the launch uses it and not
				// the dialog's own context.
				Intent intent = new Intent(Info.currentContext, InitActivity.class);
				Info.currentContext.startActivity(intent);
				TipLoginDialog.this.dismiss();
			}
		});
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TipLoginDialog.this.dismiss();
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
