/*
 * Requires three ID photos, taken through BpDysjApplyMERActivity's camera helpers, before an
 * upload can start. Three parallel arrays tie each photo type to its prompt name and its button. A
 * photo's array index doubles as its request code, so onActivityResult maps a camera result
 * straight back to its slot. Submit checks the slots in order and reports the first missing one.
 * Once every slot is taken, it resets the shared upload count, index and list in Info and starts
 * AsyncImageUpload.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cr.hxkj.biz.AsyncImageUpload;
import com.cr.hxkj.util.Info;

/**
 * 照片认证：拍身份证正反面和手持身份证，由 AsyncImageUpload 逐张上传。
 * 主页 (extra isShowTip) 或个人注册成功页 (extra title = 1) 打开。
 */
public class BpLdswPhotoAuthActivity extends Activity implements View.OnClickListener {
	/**
	 * These three arrays must keep the same length and order, because index i in each describes
	 * the same photo. PIC_TYPES.length also sizes the per-page arrays below.
	 */
	private static final String[] PIC_TYPES = { "idFront", "idBack", "handheld" };
	private static final String[] PIC_NAMES = { "身份证正面", "身份证反面", "手持身份证" };
	private static final int[] PIC_BUTTONS = { R.id.bt_ldsw_photo_idfront,
			R.id.bt_ldsw_photo_idback, R.id.bt_ldsw_photo_handheld };

	private Button[] photoButtons = new Button[PIC_TYPES.length];
	private boolean[] taken = new boolean[PIC_TYPES.length];
	private TextView tv_ldsw_tip;
	private Button bt_ldsw_submit;
	private LinearLayout ib_dycf_shouye;
	TextView textBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ldsw_activity_photoauth);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		initView();
	}

	private void initView() {
		tv_ldsw_tip = (TextView) findViewById(R.id.tv_ldsw_tip);
		// The tip is shown only when the caller passes isShowTip true; a missing extra defaults to
		// hidden.
		tv_ldsw_tip.setVisibility(getIntent().getBooleanExtra("isShowTip", false)
				? View.VISIBLE : View.GONE);
		for (int i = 0; i < PIC_TYPES.length; i++) {
			photoButtons[i] = (Button) findViewById(PIC_BUTTONS[i]);
			photoButtons[i].setOnClickListener(this);
		}
		bt_ldsw_submit = (Button) findViewById(R.id.bt_ldsw_submit);
		bt_ldsw_submit.setOnClickListener(this);
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		// 从个人注册成功页来时返回该页，否则返回主页
		textBack.setText(getIntent().getIntExtra("title", 0) == 1 ? "返回" : "主页");
		ib_dycf_shouye.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_dycf_shouye) {
			finish();
		} else if (id == R.id.bt_ldsw_submit) {
			for (int i = 0; i < PIC_TYPES.length; i++) {
				if (!taken[i]) {
					Toast.makeText(this, "请拍摄" + PIC_NAMES[i], Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The upload state lives in Info. The expected count (3 here), a start index of 0 and
			// an emptied list are all set before execute, so nothing from a previous run is
			// carried over.
			Info.imagenubmer = PIC_TYPES.length;
			Info.index = 0;
			Info.imagelist.clear();
			new AsyncImageUpload(false).execute();
		} else {
			for (int i = 0; i < PIC_TYPES.length; i++) {
				if (id == PIC_BUTTONS[i]) {
					// The slot index i is passed as the request code, which is how
					// onActivityResult finds the slot again.
					BpDysjApplyMERActivity.takePhoto(this, PIC_TYPES[i], i);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a request code outside 0 to 2 is ignored, and in both cases the
		// slot stays untaken.
		if (resultCode == RESULT_OK && requestCode >= 0 && requestCode < PIC_TYPES.length) {
			BpDysjApplyMERActivity.photoTaken(this, photoButtons[requestCode],
					PIC_TYPES[requestCode], requestCode);
			taken[requestCode] = true;
		}
	}
}
