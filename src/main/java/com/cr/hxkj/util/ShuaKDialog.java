/*
 * Plain dialog with a layout chosen by the caller and one text view. That view is found in
 * onCreate, so setText works only after show().
 */
package com.cr.hxkj.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.torsazo.zft.activity.R;

public class ShuaKDialog extends Dialog{
	TextView text;
	Context context;
	int Id;
	public ShuaKDialog(Context context,int theme,int id) {
		super(context, theme);
		this.context = context;
		this.Id = id;
	}

	public ShuaKDialog(Context context,int id) {
		super(context);
		this.context = context;
		this.Id = id;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Id);
		text = (TextView) findViewById(R.id.tishi_loading);
	}
	public void setText(String msg){
		// Joining with "" turns a null message into the text "null".
		text.setText(""+msg);
	}

}
