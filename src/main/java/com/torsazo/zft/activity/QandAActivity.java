/*
 * Shows the frequently-asked-questions page, bundled as an app asset, in a WebView on the shared
 * common layout. The back bar returns to the personal centre by finishing this activity.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**常见问题界面*/
public class QandAActivity extends Activity {
	private WebView content;
	private LinearLayout back;
	private TextView title;
	private TextView textBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common);
	
		title = (TextView) findViewById(R.id.title_text);
		title.setText("常见问题");
		content = (WebView) findViewById(R.id.about_content);
		content.loadUrl("file:///android_asset/qa.html");
		back = (LinearLayout) findViewById(R.id.about_us_back);
		textBack = (TextView) back.findViewById(R.id.back_text);
		textBack.setText("个人中心");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
