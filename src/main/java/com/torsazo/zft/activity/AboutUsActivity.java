/*
 * Shows the "about us" screen, with a title, an HTML page loaded from the app assets into a
 * WebView, and a back bar labelled as the personal centre that closes the activity.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutUsActivity extends Activity {
	
	private TextView title;
	private WebView content;
	LinearLayout back; 
	private TextView textBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common);
		title = (TextView)findViewById(R.id.title_text);
		title.setText("关于我们");

		
		content = (WebView)findViewById(R.id.about_content);
		
		
		// The page is read from the APK assets folder, so no network is needed.
		content.loadUrl("file:///android_asset/about.html");
		
		back = (LinearLayout)findViewById(R.id.about_us_back);
		// The back label is looked up inside the back bar, so the right back_text view is found
		// even if the layout reuses that id elsewhere.
		textBack = (TextView)back.findViewById(R.id.back_text);
		textBack.setText("个人中心");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

}
