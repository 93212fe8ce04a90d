/*
 * Fills a read-only detail screen from the order in BpposClass.enquiryOrder: type name, formatted
 * amount, transaction id, time, masked card number, merchant and status. Each missing value is
 * shown as empty text. initView reads the order directly, so it must be set before this page is
 * created.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Utils;
import com.hxcr.sax.SaxData;

/**
 * 订单详情：显示 AsyncOrderDes 取回的 BpposClass.enquiryOrder。
 */
public class BpDysjOrderDesActivity extends Activity {
	private LinearLayout ib_dycf_shouye;
	TextView textBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_orderdes);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		textBack.setText("订单列表");
		ib_dycf_shouye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		// Fields that can be null are mapped to empty text one by one, and the type and time are
		// converted only when present.
		SaxData.EnquiryOrder order = BpposClass.enquiryOrder;
		String type = order.getTransType() == null ? "" : Info.getCardName(order.getTransType());
		// amtFormat may return null, and that case leads to empty text below rather than "￥
		// null元".
		String amount = Info.amtFormat(order.getTransAmt());
		String time = order.getTransTime() == null ? "" : Utils.getTime(order.getTransTime());
		// 卡号只显示前 6 位和后 4 位
		String card = order.getAccountNumber();
		if (card == null) {
			card = "";
		} else if (card.length() >= 15) {
			card = card.substring(0, 6) + "******" + card.substring(card.length() - 4);
		}
		((TextView) findViewById(R.id.tv_dysj_des_type)).setText(type);
		((TextView) findViewById(R.id.tv_dysj_des_money)).setText(
				amount == null ? "" : "￥ " + amount + "元");
		((TextView) findViewById(R.id.tv_dysj_des_transid)).setText(text(order.getTransId()));
		((TextView) findViewById(R.id.tv_dysj_des_time)).setText(time);
		((TextView) findViewById(R.id.tv_dysj_des_card)).setText(card);
		((TextView) findViewById(R.id.tv_dysj_des_merchant)).setText(text(order.getMerchantName()));
		((TextView) findViewById(R.id.tv_dysj_des_status)).setText(text(order.getTransStatus()));
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
	}
}
