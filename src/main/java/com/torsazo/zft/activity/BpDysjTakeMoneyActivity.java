/*
 * Takes a withdrawal amount in yuan, checks it, records the order data in Info, converts the
 * amount to fen and starts an AsyncFee fee query with the logged-in account's settlement number
 * and name. The TextWatcher clears input that begins with a dot and trims a third decimal digit,
 * and the fen conversion relies on at most two decimals. The screen registers itself as
 * Info.getMoneyActivity so that the result screen's return button can finish it.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cr.hxkj.biz.AsyncFee;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

public class BpDysjTakeMoneyActivity extends Activity implements
		View.OnClickListener {
	private EditText et_dysj_cardmima;
	private Button bt_dysj_next;
	private LinearLayout ib_dycf_shouye;
	TextView textBack;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_takemoney);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.getMoneyActivity = BpDysjTakeMoneyActivity.this;
		Info.activityList.add(this);
		initView();
	}

	private void initView() {
		et_dysj_cardmima = (EditText) findViewById(R.id.et_dysj_cardmima);
		et_dysj_cardmima.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
				// A leading dot clears the whole input; with a dot further in, a third decimal
				// digit is removed as it is typed, so "12.345" becomes "12.34".
				int posDot = temp.indexOf(".");
				if (posDot >= 0) {
					if (posDot == 0) {
						edt.delete(0, temp.length());
					} else {
						if ((temp.length() - posDot - 1) > 2) {
							edt.delete(posDot + 3, posDot + 4);
						}
					}
				}
			}
		});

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
		Info.getMoneyActivity = BpDysjTakeMoneyActivity.this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_dysj_next) {
			if (et_dysj_cardmima.getText().toString().length() < 1) {
				Toast.makeText(Info.currentActivity, "请输入金额",
						Toast.LENGTH_SHORT).show();
			} else {
				// Double.toString always contains a dot for these values ("12" gives "12.0"), and
				// the indexOf(".") calls below depend on that.
				Double amount = Double.valueOf(et_dysj_cardmima.getText()
						.toString());
				Info.strmoney = amount.toString();
				// Amounts up to and including 2 are refused, so 2.0 fails and 2.01 passes.
				if (amount <= 2.0) {
					Toast.makeText(Info.currentActivity, "取款金额不能低于2元",
							Toast.LENGTH_SHORT).show();
				} else {
					Info.strorderdes = "转入卡卡号： "
							+ BpposClass.accountLogIn.getSettleAccountNo()
							+ "\n持卡人姓名： "
							+ BpposClass.accountLogIn.getRealName();
					Info.transType = "100003";
					Info.accountNumber2 = BpposClass.accountLogIn
							.getSettleAccountNo();
					Info.accountName = BpposClass.accountLogIn.getRealName();

					String time = Utils.getSendTime();
					// The loading dialog is shown before the fee query object is created.
					Util.showLoadingDialog("正在查询手续费");

					String qian = "";

					// Convert the yuan amount to fen
					if (Info.strmoney.substring(0,
							Info.strmoney.indexOf(".")).equals("0")) {

						Double money = Double.valueOf(Info.strmoney) * 100.0;
						qian = money + "";
						qian = qian.substring(0, qian.indexOf("."));

					} else {

						String hou = Info.strmoney.substring(
								Info.strmoney.indexOf("."),
								Info.strmoney.length());
						if (hou.length() != 3) {
							qian = Info.strmoney.replace(".", "") + "0";
						} else {
							qian = Info.strmoney.replace(".", "");
						}

					}

					new AsyncFee(Info.zhongduanid, Info.transType, qian,
							BpposClass.accountLogIn.getSettleAccountNo(),
							time, BpposClass.accountLogIn.getRealName());
					Utils.getLog("=========>", Info.accountNumber2 + ","
							+ Info.accountName);
				}
			}
		} else if (v.getId() == R.id.ib_dycf_shouye) {
			// The home button behaves like the back key.
			super.onBackPressed();
		}
	}
}
