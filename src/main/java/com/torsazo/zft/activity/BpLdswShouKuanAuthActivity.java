/*
 * Collects the merchant name, settlement account name and number, a bank chosen on BankActivity,
 * and one photo of the settlement card. It submits them through AsyncShouKuanKT, with the card
 * image sent as Base64 JPEG text. The bank choice comes back through the shared
 * Info.SelectBankName and Info.selectBankNo fields rather than an activity result, and onResume
 * copies the name onto the bank button. The photo uses request code 0 and counts as taken only
 * after a RESULT_OK return.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cr.hxkj.biz.AsyncShouKuanKT;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.cr.hxkj.util.Utils;

import java.io.ByteArrayOutputStream;

/**
 * 收款开通（个人账户）：商户名称、结算账户名和账号、开户银行、结算卡照片，
 * 由 AsyncShouKuanKT 提交，成功后上传卡片照片并回到主页。
 */
public class BpLdswShouKuanAuthActivity extends Activity implements View.OnClickListener {
	private static final String PIC_TYPE = "bankCard";

	private EditText et_ldsw_mername, et_ldsw_settlename, et_ldsw_settleno;
	private Button bt_ldsw_bank, bt_ldsw_photo_bankcard, bt_ldsw_submit;
	private LinearLayout ib_dycf_shouye;
	TextView textBack;
	private boolean taken = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ldsw_activity_shoukuanauth);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		Info.clearBank();
		initView();
	}

	private void initView() {
		et_ldsw_mername = (EditText) findViewById(R.id.et_ldsw_mername);
		et_ldsw_settlename = (EditText) findViewById(R.id.et_ldsw_settlename);
		et_ldsw_settleno = (EditText) findViewById(R.id.et_ldsw_settleno);
		bt_ldsw_bank = (Button) findViewById(R.id.bt_ldsw_bank);
		bt_ldsw_bank.setOnClickListener(this);
		bt_ldsw_photo_bankcard = (Button) findViewById(R.id.bt_ldsw_photo_bankcard);
		bt_ldsw_photo_bankcard.setOnClickListener(this);
		bt_ldsw_submit = (Button) findViewById(R.id.bt_ldsw_submit);
		bt_ldsw_submit.setOnClickListener(this);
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
		// This runs on every return, including from BankActivity. A null name leaves the button
		// showing its layout text.
		if (Info.SelectBankName != null) {
			bt_ldsw_bank.setText(Info.SelectBankName);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_dycf_shouye) {
			finish();
		} else if (id == R.id.bt_ldsw_bank) {
			Intent intent = new Intent(this, BankActivity.class);
			// isMer is false for this personal-account screen.
			intent.putExtra("isMer", false);
			startActivity(intent);
		} else if (id == R.id.bt_ldsw_photo_bankcard) {
			BpDysjApplyMERActivity.takePhoto(this, PIC_TYPE, 0);
		} else if (id == R.id.bt_ldsw_submit) {
			submit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0) {
			BpDysjApplyMERActivity.photoTaken(this, bt_ldsw_photo_bankcard, PIC_TYPE, 0);
			taken = true;
		}
	}

	/**
	 * The checks run in order: empty fields, then the bank, then the photo. Only the first failure
	 * is reported.
	 */
	private void submit() {
		String merchantName = et_ldsw_mername.getText().toString().trim();
		String accountName = et_ldsw_settlename.getText().toString().trim();
		String accountNo = et_ldsw_settleno.getText().toString().trim();
		if (merchantName.equals("") || accountName.equals("") || accountNo.equals("")) {
			Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
		} else if (Info.selectBankNo == null) {
			Toast.makeText(this, "请选择开户银行", Toast.LENGTH_SHORT).show();
		} else if (!taken) {
			Toast.makeText(this, "请拍摄结算卡", Toast.LENGTH_SHORT).show();
		} else {
			// The loading dialog is shown before the image is decoded and compressed here, on the
			// calling thread.
			Util.showLoadingDialog("正在开通收款");
			// The file is found again from its photo type, not from a path kept on this page, so
			// photoFile must resolve to the file that takePhoto wrote.
			String path = BpDysjApplyMERActivity.photoFile(this, PIC_TYPE).getAbsolutePath();
			Bitmap bitmap = Utils.decodeByUIL(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 50 reduces the upload size. Base64.DEFAULT wraps the encoded text with a
			// line break every 76 characters.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			String picture = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
			new AsyncShouKuanKT(Info.zhongduanid, merchantName, accountName, accountNo, picture,
					Info.selectBankNo);
		}
	}
}
