/*
 * Shows the result of the transaction held in the shared BpposClass.purchase and lets the user
 * sign for it or leave. initView reads the purchase fields once and fills the screen. A response
 * code of "0000" selects the success layout, with the signature area, the expand toggle and the
 * batch, voucher, authorisation and reference numbers. Any other code selects the failure layout,
 * with the response description and a return button. onClick then toggles the extra-number panel,
 * opens the signature dialog, or closes the earlier screens recorded in Info. onCreate and
 * onResume keep Info.currentActivity and Info.currentContext pointing at this screen, and the
 * dialog and the close handlers rely on that.
 */
package com.torsazo.zft.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.handwriting.WritePadDialog;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Utils;

public class BpDysjPayResultActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout re_zankai;
	private TextView order_fee;
	private TextView tv_dysj_order0, tv_dysj_order1, tv_dysj_order2,
			tv_dysj_order3, tv_dysj_order4, tv_dysj_order5, tv_dysj_order6,
			tv_dysj_order7, tv_dysj_order8, tv_dysj_order9, tv_dysj_order111,
			tv_dysj_order222, tv_dysj_guishu1, tv_dysj_guishu11,
			tv_dysj_poundage, tv_zkorsq;
	private LinearLayout ll_fournumber;
	private Button bt_dysj_next, bt_dysj_fanhui;
	private RelativeLayout re_qianm, poundageT, fee_area;
	public WritePadDialog writePadDialog;

	/**
	 * True while the ll_fournumber panel is collapsed; each click on re_zankai flips it along with
	 * the panel's visibility and the toggle label, so the first click expands.
	 */
	boolean kaiguan = true;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_result);
		// showCSDialog builds its dialog from Info.currentContext, and the back and return
		// handlers finish Info.currentActivity, so both must name this screen.
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		initView();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		re_zankai = (RelativeLayout) findViewById(R.id.re_zankai);
		re_zankai.setOnClickListener(this);
		tv_zkorsq = (TextView) findViewById(R.id.tv_zkorsq);

		ll_fournumber = (LinearLayout) findViewById(R.id.ll_fournumber);

		bt_dysj_fanhui = (Button) findViewById(R.id.bt_dysj_fanhui);
		bt_dysj_fanhui.setOnClickListener(this);

		bt_dysj_next = (Button) findViewById(R.id.bt_dysj_next);
		bt_dysj_next.setOnClickListener(this);

		re_qianm = (RelativeLayout) findViewById(R.id.re_qianm);
		tv_dysj_order6 = (TextView) findViewById(R.id.tv_dysj_order6);// 批次号
		tv_dysj_order7 = (TextView) findViewById(R.id.tv_dysj_order7);// 凭证号
		tv_dysj_order8 = (TextView) findViewById(R.id.tv_dysj_order8);// 授权码
		tv_dysj_order9 = (TextView) findViewById(R.id.tv_dysj_order9);// 参考号
		
		tv_dysj_guishu11 = (TextView) findViewById(R.id.tv_dysj_guishu11);// 归属
		tv_dysj_guishu11.setText(Info.getCardName(BpposClass.purchase
				.getTransType()));
		tv_dysj_guishu1 = (TextView) findViewById(R.id.tv_dysj_guishu1);// 金额

		// Amount shown as "￥ " plus Info.amtFormat of the raw amount plus the yuan suffix; the
		// poundage and fee lines below use the same pattern.
		tv_dysj_guishu1.setText("￥ "
				+ Info.amtFormat(BpposClass.purchase.getTransAmt()) + "元");

		poundageT = (RelativeLayout) findViewById(R.id.poundageT);// 手续费View

		// Poundage is shown only for types 100003 (set by BpDysjTakeMoneyActivity) and 100002.
		if (BpposClass.purchase.getTransType().equals("100003")
				|| BpposClass.purchase.getTransType()
						.equals("100002")) {
			tv_dysj_poundage = (TextView) findViewById(R.id.tv_dysj_poundage);// 手续费
			tv_dysj_poundage.setText("￥ "
					+ Info.amtFormat(BpposClass.purchase.getMisc()) + "元");
		} else {
			poundageT.setVisibility(View.GONE);
		}

		tv_dysj_order1 = (TextView) findViewById(R.id.tv_dysj_order1);
		tv_dysj_order1.setText(BpposClass.purchase.getMerchantName());

		tv_dysj_order2 = (TextView) findViewById(R.id.tv_dysj_order2);
		tv_dysj_order2.setText(BpposClass.purchase.getTransId());

		tv_dysj_order3 = (TextView) findViewById(R.id.tv_dysj_order3);
		if (BpposClass.purchase.getAccountNumber() != null) {
			String accountNo = BpposClass.purchase.getAccountNumber();
			// Card number masking: a length from 5 to 14 keeps only the last 4 digits, so
			// "1234567890" becomes "******7890"; 15 or more keeps the first 6 and last 4, so
			// "6222021234567890" becomes "622202******7890"; 4 or fewer is shown unchanged.
			if (4 < accountNo.length() && accountNo.length() < 15)
				accountNo = "******"
						+ accountNo.substring(accountNo.length() - 4, accountNo.length());
			else if (accountNo.length() >= 15)
				accountNo = accountNo.substring(0, 6)
						+ "******"
						+ accountNo.substring(accountNo.length() - 4, accountNo.length());

			tv_dysj_order3.setText(accountNo);
		} else {
			tv_dysj_order3.setText("");
		}

		tv_dysj_order4 = (TextView) findViewById(R.id.tv_dysj_order4);
		tv_dysj_order0 = (TextView) findViewById(R.id.tv_dysj_order0);

		// "0000" is the only code treated as success; every other code, including an empty one,
		// takes the failure branch.
		if (BpposClass.purchase.getRespCode().equals("0000")) {
			tv_dysj_order4.setText("交易成功");
			tv_dysj_order4.setTextColor(Color.parseColor("#009933"));
			tv_dysj_order0.setText(Info.strorderdes);
			re_zankai.setVisibility(View.VISIBLE);
			re_qianm.setVisibility(View.VISIBLE);
			// The return button, which closes the earlier flow screens, is offered only after a
			// failure.
			bt_dysj_fanhui.setVisibility(View.GONE);
			tv_dysj_order6.setText(BpposClass.purchase.getBacthId());
			tv_dysj_order7.setText(BpposClass.purchase.getSearchId());
			tv_dysj_order8.setText(BpposClass.purchase.getAuthNum());
			tv_dysj_order9.setText(BpposClass.purchase.getRefId());
		} else {
			re_qianm.setVisibility(View.GONE);
			bt_dysj_fanhui.setVisibility(View.VISIBLE);
			re_zankai.setVisibility(View.GONE);
			tv_dysj_order4.setText("交易失败");
			// On failure the order description is followed on a new line by the reason the
			// response gave.
			tv_dysj_order0.setText(Info.strorderdes + "\n"
					+ BpposClass.purchase.getRespDesc());
		}

		tv_dysj_order5 = (TextView) findViewById(R.id.tv_dysj_order5);
		// A null transaction time leaves the field blank instead of passing null to Utils.getTime.
		if (BpposClass.purchase.getTransTime() != null) {
			tv_dysj_order5.setText(Utils.getTime(BpposClass.purchase
					.getTransTime()));
		} else {
			tv_dysj_order5.setText("");
		}

		tv_dysj_order111 = (TextView) findViewById(R.id.tv_dysj_order111);
		tv_dysj_order111.setText(BpposClass.purchase.getCardType());

		tv_dysj_order222 = (TextView) findViewById(R.id.tv_dysj_order222);
		tv_dysj_order222.setText(BpposClass.purchase.getIssueBank());

		fee_area = (RelativeLayout) findViewById(R.id.fee_area);

		// The fee row appears only when the purchase carries a fee value; otherwise the whole area
		// is removed from the layout.
		if (BpposClass.purchase.getTransFee() != null) {
			fee_area.setVisibility(View.VISIBLE);
			order_fee = (TextView) findViewById(R.id.tv_dysj_order_fee);
			order_fee.setText("￥"
					+ Info.amtFormat(BpposClass.purchase.getTransFee()) + "元");
		} else {
			fee_area.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.re_zankai) {
			if (kaiguan) {
				kaiguan = false;
				ll_fournumber.setVisibility(View.VISIBLE);
				tv_zkorsq.setText("收   起");
			} else {
				kaiguan = true;
				ll_fournumber.setVisibility(View.GONE);
				tv_zkorsq.setText("展开全部");
			}
		} else if (v.getId() == R.id.bt_dysj_next) {
			showCSDialog();
		} else if (v.getId() == R.id.bt_dysj_fanhui) {
			// Finishes each recorded flow screen that is still set (amount entry, phone entry and
			// the others held in Info), then this screen, so the user returns past the whole
			// payment flow.
			if (Info.getMoneyActivity != null) {
				Info.getMoneyActivity.finish();
			}
			if (Info.kaKaActivity != null) {
				Info.kaKaActivity.finish();
			}
			if (Info.visaActivity != null) {
				Info.visaActivity.finish();
			}
			if (Info.phoneActivity != null) {
				Info.phoneActivity.finish();
			}
			if (Info.yuEActivity != null) {
				Info.yuEActivity.finish();
			}
			Info.currentActivity.finish();
		}
	}

	public void showCSDialog() {
		// The dialog ignores outside touches and the back key, so it can only close through its
		// own controls; the cancel listener dismisses it if cancel is triggered in code.
		writePadDialog = new WritePadDialog(Info.currentContext,
				R.style.mydialog);
		writePadDialog.setCanceledOnTouchOutside(false);
		writePadDialog.setCancelable(false);
		writePadDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						writePadDialog.dismiss();
					}
				});
		writePadDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// After a successful transaction back only shows a toast asking for an electronic
		// signature, so the screen cannot be left before signing; after a failure it closes.
		if (BpposClass.purchase.getRespCode().equals("0000")){
			Toast.makeText(Info.currentActivity, "请进行电子签名,交易有保障。", Toast.LENGTH_SHORT).show();
		} else {
			Info.currentActivity.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen may have taken over the Info globals while this one was in the
		// background, so they are restored on every resume.
		Info.currentActivity = this;
		Info.currentContext = this;
	}

}
