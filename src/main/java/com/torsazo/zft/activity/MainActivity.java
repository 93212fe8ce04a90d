/*
 * Home menu screen that registers itself in the shared Info fields and activity list, picks the
 * logo from the logged-in account type, and sends each button press to a transaction screen,
 * usually after storing a transaction label in Info.strTepy. The order-list button instead clears
 * the parsed order list held by SaxHandler and starts an AsyncOrderList request for the current
 * terminal ID. Back must be pressed twice within 1.5 seconds to leave.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cr.hxkj.biz.AsyncOrderList;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.hxcr.sax.SaxHandler;

public class MainActivity extends Activity implements View.OnClickListener {

	ImageView homeLogo;
	Button btn_life_pay_cost;
	ImageButton daiShouKuan, kaiTongSK, zhuanZhang, zhuNong, kaiTongZN, yuE,
			xinYong, chongZhi;
	LinearLayout userCenter, orderList;
	/**
	 * Time of the last back press; starting at 0 makes the first press always show the toast.
	 */
	long kaiguan = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		Info.currentActivity = this;
		Info.currentActivityMain = this;
		Info.currentContext = this;
		// Adds itself to the shared activity list in Info, alongside setting the current-activity
		// fields that helper code acts on.
		Info.activityList.add(this);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentActivityMain = this;
		Info.currentContext = this;
		// The two activation buttons are hidden on every resume, after initView has wired their
		// listeners, so they stay hidden whenever this screen is shown.
		kaiTongSK.setVisibility(View.GONE);     //代收款开通
		kaiTongZN.setVisibility(View.GONE);

	}

	public void initView() {
		homeLogo = (ImageView) findViewById(R.id.ig_logo);
		userCenter = (LinearLayout) findViewById(R.id.user_center);
		orderList = (LinearLayout) findViewById(R.id.order_list);

		daiShouKuan = (ImageButton) findViewById(R.id.main_shoukuan);
		kaiTongSK = (ImageButton) findViewById(R.id.main_shoukuan_kaitong);
		zhuanZhang = (ImageButton) findViewById(R.id.main_zhuanzhang);
		zhuNong = (ImageButton) findViewById(R.id.main_zhunong);
		kaiTongZN = (ImageButton) findViewById(R.id.main_zhunong_kaitong);
		yuE = (ImageButton) findViewById(R.id.main_yue);
		xinYong = (ImageButton) findViewById(R.id.main_xinyongka);
		chongZhi = (ImageButton) findViewById(R.id.main_chongzhi);

		btn_life_pay_cost = (Button) findViewById(R.id.btn_life_pay_cost);

		userCenter.setOnClickListener(this);
		orderList.setOnClickListener(this);

		daiShouKuan.setOnClickListener(this);
		kaiTongSK.setOnClickListener(this);
		kaiTongZN.setOnClickListener(this);
		zhuanZhang.setOnClickListener(this);
		zhuNong.setOnClickListener(this);
		yuE.setOnClickListener(this);
		xinYong.setOnClickListener(this);
		chongZhi.setOnClickListener(this);

		btn_life_pay_cost.setOnClickListener(this);

		// Account types 1 and 2 each get their own logo, and any other type keeps the layout's
		// default; BpposClass.accountLogIn must be set before this screen is created.
		if (BpposClass.accountLogIn.getAccountType().equals("1")) {
			homeLogo.setImageDrawable(getResources().getDrawable(
					R.drawable.dysj_home_logo));

		} else if (BpposClass.accountLogIn.getAccountType().equals("2")) {
			homeLogo.setImageDrawable(getResources().getDrawable(
					R.drawable.ld_home_icon_logo_person));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_list:
			// Clears the previously parsed order items so the new AsyncOrderList request starts
			// from an empty list.
			if (SaxHandler.orderItemsList.size() > 0) {
				SaxHandler.orderItemsList.clear();
			}
			new AsyncOrderList(Info.zhongduanid, "1");
			break;
		case R.id.user_center:
			startActivity(new Intent(MainActivity.this,
					BpDysjUserCenterActivity.class));
			break;
		case R.id.main_shoukuan://代收款交易
			Info.strTepy = "代收款";
			startActivity(new Intent(MainActivity.this,
					BpDysjGetMoneyActivity.class));
			break;
		case R.id.main_shoukuan_kaitong:
			
			// Only account type 2 proceeds: authStatus 1 or 4 opens photo verification with a tip,
			// 2 opens the collection authorization screen, 0 shows an under-review toast, and any
			// other value does nothing.
			if (BpposClass.accountLogIn.getAccountType().equals("2")) {

				if (Info.authStatus.equals("1")
						|| Info.authStatus.equals("4")) {

					Intent intent = new Intent(MainActivity.this,
							BpLdswPhotoAuthActivity.class);
					intent.putExtra("isShowTip", true);
					startActivity(intent);

				} else if (Info.authStatus.equals("2")) {

					startActivity(new Intent(MainActivity.this,
							BpLdswShouKuanAuthActivity.class));

				} else if (Info.authStatus.equals("0")) {
					Util.showToastMsg("账号正在审核中，请至个人中心刷新状态");
				}
			}
			break;
		case R.id.main_zhuanzhang:
			Info.strTepy = "转账汇款";
			startActivity(new Intent(MainActivity.this, BpDysjKakaActivity.class));
			break;
		case R.id.main_zhunong:
			Info.strTepy = "助农取款";
			startActivity(new Intent(MainActivity.this,
					BpDysjTakeMoneyActivity.class));
			break;
		case R.id.main_yue:
			startActivity(new Intent(MainActivity.this, BpDysjYueActivity.class));
			break;
		case R.id.main_xinyongka:
			Info.strTepy = "信用卡还款";
			startActivity(new Intent(MainActivity.this, BpDysjVisaActivity.class));
			break;
		case R.id.main_chongzhi:
			Info.strTepy = "手机充值";
			startActivity(new Intent(MainActivity.this, BpDysjPhoneActivity.class));
			break;
		case R.id.btn_life_pay_cost:
			// Uses Info.currentActivity as the context, which onResume keeps pointing at this
			// screen.
			Info.currentActivity.startActivity(new Intent(Info.currentActivity,
					BpDysjLifePayCostActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first press records the time and shows a toast; a second press within 1500 ms
		// finishes this activity and calls onTerminate on a new MyApplication.
		if ((System.currentTimeMillis() - kaiguan) > 1500) {
			kaiguan = System.currentTimeMillis();
			Toast.makeText(Info.currentActivity, "再按一次退出应用！",
					Toast.LENGTH_SHORT).show();
		} else {
			finish();
			MyApplication app = new MyApplication();
			app.onTerminate();
		}
	}
}
