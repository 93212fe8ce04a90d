/*
 * Checks the payee card number, payee name and amount for a transfer, stopping at the first
 * failing field, so each press shows at most one toast. It then writes the values, type 100003 and
 * a display description into the shared Info fields. Finally it shows a loading dialog and starts
 * a fee query in cents. Amount input uses the get-money page's watcher and parser, so the same
 * two-decimal limit and positivity rule apply here.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cr.hxkj.biz.AsyncFee;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

/**
 * 转账汇款 (transType 100003)：收款卡号、收款人姓名和金额，查询手续费后 AsyncFee 打开支付页。
 */
public class BpDysjKakaActivity extends Activity implements View.OnClickListener {
	private EditText et_dysj_cardno;
	private EditText et_dysj_name;
	private EditText et_dysj_money;
	private Button bt_dysj_next;
	private LinearLayout ib_dycf_shouye;
	TextView textBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_kaka);
		Info.currentActivity = this;
		Info.currentContext = this;
		// 结果页和签名页用它关闭本页
		Info.kaKaActivity = this;
		Info.activityList.add(this);
		initView();
	}

	private void initView() {
		et_dysj_cardno = (EditText) findViewById(R.id.et_dysj_cardno);
		et_dysj_name = (EditText) findViewById(R.id.et_dysj_name);
		et_dysj_money = (EditText) findViewById(R.id.et_dysj_money);
		et_dysj_money.addTextChangedListener(new BpDysjGetMoneyActivity.AmountWatcher());
		bt_dysj_next = (Button) findViewById(R.id.bt_dysj_next);
		bt_dysj_next.setOnClickListener(this);
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		textBack.setText("主页");
		ib_dycf_shouye.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.kaKaActivity = this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_dysj_next) {
			String card = et_dysj_cardno.getText().toString().trim();
			String name = et_dysj_name.getText().toString().trim();
			// The trimmed card number must be 15 to 19 digits and nothing else, so spaces or
			// dashes inside the number fail this match.
			if (!card.matches("\\d{15,19}")) {
				Toast.makeText(this, "卡号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			if (name.equals("")) {
				Toast.makeText(this, "请输入收款人姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			Double amount = BpDysjGetMoneyActivity.readAmount(this, et_dysj_money);
			if (amount == null) {
				return;
			}
			// The shared fields are filled before the fee query starts, so they are already in
			// place when the query's result is handled.
			Info.strmoney = amount.toString();
			Info.accountNumber2 = card;
			Info.accountName = name;
			Info.strorderdes = "转入卡卡号： " + card + "\n持卡人姓名： " + name;
			Info.transType = "100003";
			// Math.round below absorbs binary error in the cent conversion, for example 0.29 * 100
			// = 28.999999999999996, which rounds to 29.
			Util.showLoadingDialog("正在查询手续费");
			// 手续费查询用分
			new AsyncFee(Info.zhongduanid, "100003", String.valueOf(Math.round(amount * 100)),
					card, Utils.getSendTime(), name);
		} else if (v.getId() == R.id.ib_dycf_shouye) {
			finish();
		}
	}
}
