/*
 * Collects merchant registration data for both forms. onCreate picks the layout and views through
 * isMer(). The bank button opens BankActivity, and onResume shows Info.SelectBankName on return.
 * Each photo button starts the camera with its button index as request code, and onActivityResult
 * records the path and marks the photo taken. submit checks fields, bank and photos in order,
 * resets the shared Info image state and starts AsyncImageRegist, which decodes the recorded
 * paths.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cr.hxkj.biz.AsyncImageRegist;
import com.cr.hxkj.util.Info;

import java.io.File;

/**
 * 对公商户注册。个人注册 (BpDysjApplyGRActivity) 继承本类，只改 isMer()：
 * 个人表单没有税务登记号、组织机构代码和营业执照照片。
 */
public class BpDysjApplyMERActivity extends Activity implements View.OnClickListener {

	/** 对公表单的照片：类型、名称、按钮（个人表单从第 2 张开始） */
	private static final String[] PIC_TYPES = { "license", "idFront", "idBack", "bankCard" };
	/**
	 * Parallel with PIC_TYPES and PIC_BUTTONS: index k means the same photo in all three.
	 */
	private static final String[] PIC_NAMES = { "营业执照", "身份证正面", "身份证反面", "结算卡" };
	private static final int[] PIC_BUTTONS = { R.id.bt_dysj_photo_license,
			R.id.bt_dysj_photo_idfront, R.id.bt_dysj_photo_idback, R.id.bt_dysj_photo_bankcard };

	private EditText et_dysj_mername, et_dysj_legalname, et_dysj_idcard, et_dysj_settlename,
			et_dysj_settleno, et_dysj_phone, et_dysj_pwd, et_dysj_pwd2, et_dysj_regno,
			et_dysj_taxno, et_dysj_occno;
	private Button bt_dysj_bank;
	private LinearLayout ib_dycf_shouye;
	TextView textBack;
	/** 本表单要拍的照片在 PIC_* 中的起点 */
	private int first;
	private Button[] photoButtons;
	/**
	 * photoButtons[i] and taken[i] count from 0 for this form; the matching PIC_* index is first +
	 * i.
	 */
	private boolean[] taken;

	/** 对公表单为 true，个人表单覆盖为 false */
	protected boolean isMer() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(isMer() ? R.layout.dysj_activity_apply_mer : R.layout.dysj_activity_apply_gr);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		// 新的注册：不沿用上一次选的银行
		Info.clearBank();
		initView();
	}

	private void initView() {
		et_dysj_mername = (EditText) findViewById(R.id.et_dysj_mername);
		et_dysj_legalname = (EditText) findViewById(R.id.et_dysj_legalname);
		et_dysj_idcard = (EditText) findViewById(R.id.et_dysj_idcard);
		et_dysj_settlename = (EditText) findViewById(R.id.et_dysj_settlename);
		et_dysj_settleno = (EditText) findViewById(R.id.et_dysj_settleno);
		et_dysj_phone = (EditText) findViewById(R.id.et_dysj_phone);
		et_dysj_pwd = (EditText) findViewById(R.id.et_dysj_pwd);
		et_dysj_pwd2 = (EditText) findViewById(R.id.et_dysj_pwd2);
		et_dysj_regno = (EditText) findViewById(R.id.et_dysj_regno);
		// The personal layout lacks these views, so the fields stay null there; submit reads them
		// only when isMer() is true.
		if (isMer()) {
			et_dysj_taxno = (EditText) findViewById(R.id.et_dysj_taxno);
			et_dysj_occno = (EditText) findViewById(R.id.et_dysj_occno);
		}
		bt_dysj_bank = (Button) findViewById(R.id.bt_dysj_bank);
		bt_dysj_bank.setOnClickListener(this);
		findViewById(R.id.tv_dysj_agreement).setOnClickListener(this);
		findViewById(R.id.bt_dysj_submit).setOnClickListener(this);

		// The personal form skips the license: first = 1 gives 3 buttons, and button 0 takes
		// PIC_TYPES[1], "idFront".
		first = isMer() ? 0 : 1;
		photoButtons = new Button[PIC_TYPES.length - first];
		taken = new boolean[photoButtons.length];
		for (int i = 0; i < photoButtons.length; i++) {
			photoButtons[i] = (Button) findViewById(PIC_BUTTONS[first + i]);
			photoButtons[i].setOnClickListener(this);
		}

		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		textBack.setText("登录");
		ib_dycf_shouye.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
		// Refreshed on every resume, so a bank chosen while this screen was hidden appears when it
		// returns.
		if (Info.SelectBankName != null) {
			bt_dysj_bank.setText(Info.SelectBankName);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_dycf_shouye) {
			onBackPressed();
		} else if (id == R.id.bt_dysj_bank) {
			Intent intent = new Intent(this, BankActivity.class);
			intent.putExtra("isMer", true);
			startActivity(intent);
		} else if (id == R.id.tv_dysj_agreement) {
			startActivity(new Intent(this, ServiceAgreementActivity.class));
		} else if (id == R.id.bt_dysj_submit) {
			submit();
		} else {
			for (int i = 0; i < photoButtons.length; i++) {
				if (id == photoButtons[i].getId()) {
					// Position i is the request code that comes back to onActivityResult.
					takePhoto(this, PIC_TYPES[first + i], i);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The range check ignores other request codes, and a cancelled capture leaves taken
		// unchanged, so an earlier photo still counts.
		if (resultCode == RESULT_OK && requestCode >= 0 && requestCode < photoButtons.length) {
			// The request code doubles as the Info.strlujing/strname index, so slot 0 is this
			// form's first photo, whatever its type.
			photoTaken(this, photoButtons[requestCode], PIC_TYPES[first + requestCode], requestCode);
			taken[requestCode] = true;
		}
	}

	private void submit() {
		String merchantName = text(et_dysj_mername);
		String legalName = text(et_dysj_legalname);
		String idCard = text(et_dysj_idcard);
		String settleName = text(et_dysj_settlename);
		String settleNo = text(et_dysj_settleno);
		String phone = text(et_dysj_phone);
		String pwd = text(et_dysj_pwd);
		String pwd2 = text(et_dysj_pwd2);
		String regNo = text(et_dysj_regno);
		String taxNo = isMer() ? text(et_dysj_taxno) : "";
		String occNo = isMer() ? text(et_dysj_occno) : "";

		String msg = null;
		// Checks run in order, and only the first failure is shown.
		if (merchantName.equals("") || legalName.equals("") || idCard.equals("")
				|| settleName.equals("") || settleNo.equals("") || phone.equals("")
				|| pwd.equals("") || pwd2.equals("") || regNo.equals("")
				|| (isMer() && (taxNo.equals("") || occNo.equals("")))) {
			msg = "请填写完整信息";
		} else if (!phone.matches("1\\d{10}")) {
			msg = "手机号码格式不正确";
		} else if (!idCard.matches("\\d{15}|\\d{17}[0-9Xx]")) {
			msg = "身份证号码格式不正确";
		} else if (pwd.length() < 6) {
			msg = "密码不能少于6位";
		} else if (!pwd.equals(pwd2)) {
			msg = "两次输入的密码不一致";
		} else if (Info.selectBankNo == null) {
			msg = "请选择开户银行";
		} else {
			// Names the first missing photo; on the personal form an untaken taken[0] asks for
			// PIC_NAMES[1].
			for (int i = 0; i < taken.length; i++) {
				if (!taken[i]) {
					msg = "请拍摄" + PIC_NAMES[first + i];
					break;
				}
			}
		}
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return;
		}

		// AsyncImageRegist loops Info.imagenubmer times and appends to Info.imagelist, so the
		// count must equal the recorded photos and the list must start empty.
		Info.imagenubmer = taken.length;
		Info.index = 0;
		Info.imagelist.clear();
		Info.currentActivity2 = this;
		new AsyncImageRegist(Info.zhongduanid, merchantName, legalName, idCard, settleName, settleNo,
				phone, pwd, regNo, taxNo, occNo, isMer() ? "1" : "2", Info.selectBankNo).execute();
	}

	private static String text(EditText et) {
		return et.getText().toString().trim();
	}

	/** 照片文件：外部私有目录下的 <picType>.jpg */
	static File photoFile(Context context, String picType) {
		// One fixed name per picType, so retaking a photo overwrites the earlier file.
		return new File(context.getExternalFilesDir(null), picType + ".jpg");
	}

	/** 用系统相机拍照，照片写入 photoFile；结果回到 onActivityResult(requestCode) */
	static void takePhoto(Activity activity, String picType, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the image to this file; onActivityResult never reads the returned
		// Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile(activity, picType)));
		activity.startActivityForResult(intent, requestCode);
	}

	/** 拍好一张：记入 Info.strlujing / Info.strname 的第 index 项，按钮标为已拍摄 */
	static void photoTaken(Context context, Button button, String picType, int index) {
		// This is the path AsyncImageRegist later decodes through Utils.decodeByUIL.
		Info.strlujing[index] = photoFile(context, picType).getAbsolutePath();
		Info.strname[index] = picType;
		button.setText("已拍摄");
	}
}
