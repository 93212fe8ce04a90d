/*
 * Lists the banks accepted for credit-card repayment as plain text rows. getData wraps each
 * bankname entry in a one-key map, and SimpleAdapter binds that key to the bankname view of each
 * bank_itemxy row, so rows appear in array order. onCreate and onResume both record this screen in
 * Info's static current-activity and context fields. The back bar and the back key both finish the
 * screen.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cr.hxkj.util.Info;

import java.util.ArrayList;
import java.util.HashMap;

/**  
* 类说明: 信用卡还款的可还款银行列表界面
*/
public class SustainBankListXY extends Activity implements View.OnClickListener{

private ListView lvSearchSortData;// 银行列表下侧
private RelativeLayout re_vorg;
private LinearLayout ib_dycf_shouye;
TextView textBack;
String[] bankname={"招商银行（通道暂时关闭）","民生银行","中信银行",
"光大银行",
"平安银行",
"兴业银行",
"浦发银行",
"上海银行",
"华夏银行",
"宁波银行",
"中国银行",
"工商银行（深圳）",
"农业银行（深圳）",
"东亚银行",
"广发银行"};

// 银行列表排序
private String[] arrAdptSortDataKey = new String[] { "icon"};
private int[] arrAdptSortDataRes = new int[] { R.id.bankname};



@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
requestWindowFeature(Window.FEATURE_NO_TITLE);
setContentView(R.layout.ums_sustainbanklist);
Info.currentActivity = SustainBankListXY.this;
Info.currentContext = SustainBankListXY.this;

ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
textBack.setText("信用卡还款");
ib_dycf_shouye.setOnClickListener(this);
re_vorg = (RelativeLayout) findViewById(R.id.re_vorg);
re_vorg.setVisibility(View.GONE);

lvSearchSortData = (ListView) findViewById(R.id.lv_search);

SimpleAdapter adptSortData = new SimpleAdapter(this, getData(),R.layout.bank_itemxy,
arrAdptSortDataKey, arrAdptSortDataRes);
lvSearchSortData.setAdapter(adptSortData);

}
@Override
protected void onResume() {
super.onResume();
Info.currentActivity = SustainBankListXY.this;
Info.currentContext = SustainBankListXY.this;
}

/** 实例化银行列表 */
private ArrayList<HashMap<String, Object>> getData() {
ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
// Each bank gets one map under the key "icon", which is the key the adapter reads. 15 names give
// 15 rows.
for(int i=0;i<bankname.length;i++){
HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
tempHashMap.put("icon",bankname[i]);
arrayList.add(tempHashMap);
}
return arrayList;
}

// 返回按钮点击事件
@Override
public void onBackPressed() {
finish();
}

@Override
public void onClick(View v) {
switch (v.getId()) {
case R.id.ib_dycf_shouye:
finish();
break;

default:
break;
}
}     
	}
