/*
 * Takes an amount in yuan, checks it, and writes it to the shared Info fields along with
 * transaction type 100000 and a fixed order description. It then opens the card-payment page
 * without extras, so that page gets its input only through Info. readAmount and AmountWatcher are
 * package-level helpers that the transfer page also uses. The watcher trims input while it is
 * typed, and readAmount rejects whatever is still unusable when Next is pressed.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.cr.hxkj.util.Info;

/**
 * 代收款：输入金额后进入刷卡支付页 (transType 100000，无手续费)。
 */
public class BpDysjGetMoneyActivity extends Activity implements View.OnClickListener {
	private EditText et_dysj_money;
	private Button bt_dysj_next;
	private LinearLayout ib_dycf_shouye;
	TextView textBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_getmoney);
		Info.currentActivity = this;
		Info.currentContext = this;
		// 结果页和签名页用它关闭本页
		Info.getMoneyActivity = this;
		Info.activityList.add(this);
		initView();
	}

	private void initView() {
		et_dysj_money = (EditText) findViewById(R.id.et_dysj_money);
		et_dysj_money.addTextChangedListener(new AmountWatcher());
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
		// The field is shared and a later page can replace it, so it is set on resume as well as
		// on create.
		Info.getMoneyActivity = this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_dysj_next) {
			Double amount = readAmount(this, et_dysj_money);
			if (amount != null) {
				// Double.toString gives text such as 12.5 for input "12.50" and 100.0 for "100",
				// and that yuan string is what Info carries onward.
				Info.strmoney = amount.toString();
				Info.transType = "100000";
				Info.strorderdes = "实时交易";
				startActivity(new Intent(this, BpDysjPayActivity.class));
			}
		} else if (v.getId() == R.id.ib_dycf_shouye) {
			finish();
		}
	}

	/**
	 * 读金额（元）：空或不大于 0 时提示并返回 null。
	 */
	static Double readAmount(Context context, EditText et) {
		// Examples: "" gives the enter-amount toast, "0" and "-5" give the correct-amount toast,
		// and "12.50" returns 12.5.
		String text = et.getText().toString();
		if (text.length() < 1) {
			Toast.makeText(context, "请输入金额", Toast.LENGTH_SHORT).show();
			return null;
		}
		Double amount;
		try {
			amount = Double.valueOf(text);
		} catch (NumberFormatException e) {
			amount = 0.0;
		}
		if (amount <= 0) {
			Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
			return null;
		}
		return amount;
	}

	/**
	 * 金额输入限制（与助农取款页相同）：以小数点开头时清空，小数超过两位时删去第三位。
	 * 每次删除都会再走一遍，所以多出的位数逐个删去。转账汇款页也用它。
	 */
	static class AmountWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable edt) {
			// Only the first dot counts, because indexOf returns the first one. Input ".5" has
			// posDot 0 and is cleared whole.
			String temp = edt.toString();
			int posDot = temp.indexOf(".");
			if (posDot == 0) {
				edt.delete(0, temp.length());
			} else if (posDot > 0 && (temp.length() - posDot - 1) > 2) {
				edt.delete(posDot + 3, posDot + 4);
			}
		}
	}
}
