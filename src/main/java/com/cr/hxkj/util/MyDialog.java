/*
 * Loading dialog that inflates the layout id passed in, starts a frame animation on its image and
 * shows a message. Its views are looked up in onCreate, which runs on the first show(), so setText
 * works only after show().
 */
package com.cr.hxkj.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.zft.activity.R;

public class MyDialog extends Dialog {

	private ImageView donghua;

	private AnimationDrawable animationDrawable;

	int Id;

	private TextView tishi;

	Context context;

	public MyDialog(Context context, int theme,int id) {
		super(context, theme);
		this.context = context;
		this.Id = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Id);

		donghua = (ImageView) findViewById(R.id.donghua);
		donghua.setImageResource(R.drawable.dialog_loading);
		// This cast needs dialog_loading to be an AnimationDrawable; any other drawable type
		// throws ClassCastException.
		animationDrawable = (AnimationDrawable)donghua.getDrawable();
		animationDrawable.start();

		tishi = (TextView) findViewById(R.id.tishi_progress);
	}

	public void setText(String text) {
		tishi.setText(text);
	}


}
