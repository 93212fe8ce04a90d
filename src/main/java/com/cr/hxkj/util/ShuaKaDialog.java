/*
 * Card prompt dialog with a fixed style and layout that displays the message given when it is
 * built.
 */
package com.cr.hxkj.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.torsazo.zft.activity.R;

public class ShuaKaDialog extends Dialog {
	TextView tishi;

	Context context;

	String ok;

	/**
	 * Static flag read by Util.ShowShuakaDialog's cancel listener. When true, the swiper cancel
	 * callback runs; when false, the current Activity is finished.
	 */
	public static boolean isShuaKa = false;

	public ShuaKaDialog(Context context, String Msg) {
		super(context, R.style.mydialog);
		this.context = context;
		this.ok = Msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sk_dialog);
		tishi = (TextView) findViewById(R.id.message);
		tishi.setText(ok);
	}

	public void setText(String text) {
		tishi.setText(text);
	}
}
