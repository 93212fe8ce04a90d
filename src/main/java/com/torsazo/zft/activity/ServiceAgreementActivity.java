/*
 * Shows the user service agreement from a bundled HTML asset in a WebView, on the same common
 * layout as the FAQ screen. Its back bar is labelled for registration and only finishes this
 * activity.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**服务协议界面*/
public class ServiceAgreementActivity extends Activity {
	private WebView content;
	LinearLayout back;
	private TextView title;
	private TextView textBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common);
	
		title = (TextView) findViewById(R.id.title_text);
		title.setText("综付通用户服务协议");
		content = (WebView) findViewById(R.id.about_content);
		content.loadUrl("file:///android_asset/registration.html");
		back = (LinearLayout) findViewById(R.id.about_us_back);
		// The label sits inside the back container, so it is looked up from that view and not from
		// the activity.
		textBack = (TextView) back.findViewById(R.id.back_text);
		textBack.setText("注册");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
