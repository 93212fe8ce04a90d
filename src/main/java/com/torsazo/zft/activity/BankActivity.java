/*
 * Lets the user pick a bank from a list sorted by Chinese collation, with a side index bar.
 * onCreate registers the activity in the Info globals and starts AsyncInquireBank. initViews reads
 * Info.bankListName, so it has to run once that list is filled. A click stores the chosen name and
 * its matching number in Info and closes the screen.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsazo.zft.view.MyAdapter;
import com.torsazo.zft.view.SideBar;
import com.cr.hxkj.biz.AsyncInquireBank;
import com.cr.hxkj.util.Info;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BankActivity extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener {
	
	private LinearLayout ib_dycf_shouye;

	ArrayList<String> stringList = new ArrayList<String >();
	TextView textBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These globals point other code at this activity; it is also added to Info.activityList.
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		setContentView(R.layout.kht_bank_activity);
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView)ib_dycf_shouye.findViewById(R.id.back_text);
		boolean isMerRegist=getIntent().getBooleanExtra("isMer", false);
		if(isMerRegist){
			textBack.setText("注册");
		}else{
			textBack.setText("开通收款");
		}
		ib_dycf_shouye.setOnClickListener(this);
		
		new AsyncInquireBank(BankActivity.this, Info.zhongduanid);

	}
	
	public void initViews() {
		ListView list = (ListView) findViewById(R.id.myListView);
		
		// Appends without clearing, so calling initViews twice would list every bank twice.
		stringList.addAll(Info.bankListName);
		Collections.sort(stringList, new CollatorComparator());
		
		MyAdapter adapter = new MyAdapter(this, stringList);
		
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(this);
		// 初始化索引栏
		SideBar indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setVisibility(View.VISIBLE);
		indexBar.setListView(list);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The index comes from the row view's tag, not from position, and is applied to the sorted
		// stringList.
		Info.SelectBankName = stringList.get((Integer) v.getTag());
		// bankListName and bankListNo are parallel lists, so the name's index in the unsorted list
		// gives its number. If a name appears twice, the first match wins.
		int index=Info.bankListName.indexOf(Info.SelectBankName);
		Info.selectBankNo=Info.bankListNo.get(index);
		BankActivity.this.finish();
	}
	
	public class CollatorComparator implements Comparator<String> {

		Collator collator = Collator.getInstance();

		public int compare(String o1, String o2) {
			CollationKey k1;
			CollationKey k2;

			// When a name starts with one of these two characters, that character is swapped for a
			// different one before the collation key is built, so such names sort as if they began
			// with the substitute. An empty string would throw here.
			if (o1.substring(0, 1).equals("重")) {

				k1 = collator.getCollationKey("冲" + o1.substring(1));

			} else if (o1.substring(0, 1).equals("长")) {

				k1 = collator.getCollationKey("常" + o1.substring(1));

			} else {

				k1 = collator.getCollationKey(o1);

			}

			if (o2.substring(0, 1).equals("重")) {

				k2 = collator.getCollationKey("冲" + o2.substring(1));

			} else if (o2.substring(0, 1).equals("长")) {

				k2 = collator.getCollationKey("常" + o2.substring(1));

			} else {

				k2 = collator.getCollationKey(o2);

			}

			return k1.compareTo(k2);

		}

	}

}
