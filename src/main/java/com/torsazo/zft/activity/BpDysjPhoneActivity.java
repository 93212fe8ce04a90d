/*
 * Collects a mobile number and a top-up amount, then starts BpDysjPayActivity. As the user types,
 * checkCompany maps the first three digits to a carrier name, stores it in the company field and
 * shows it. Next accepts the number only if it has 11 characters and that field holds a known
 * carrier. The amount comes from a radio group and is written to Info.strmoney, starting at "50".
 * The number can also be filled from the contact picker through onActivityResult, and the last
 * accepted number is saved in the "userphone" preferences and offered as a suggestion on the next
 * visit.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cr.hxkj.util.Info;

public class BpDysjPhoneActivity extends Activity implements View.OnClickListener {

	private String phoneNumber = "";
	/**
	 * Holds the result of the last prefix lookup; it starts as the unknown-number marker, so Next
	 * is refused until a recognised prefix has been typed, and it keeps the last result when the
	 * text is shortened below three characters.
	 */
	private String company = "不存在的号码";
	private TextView tv_dysj_guishu;
	private Button bt_dysj_lianxiren;
	private Button bt_dysj_next;
	private AutoCompleteTextView et_dysj_sjnumber;
	private LinearLayout ib_dycf_shouye;
	TextView textBack;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_phone);
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.phoneActivity = this;
		// Default amount, the same value the radio listener uses for any button other than radio0.
		Info.strmoney = "50";

		Info.activityList.add(this);
		initView();
	}

	public void initView() {
		bt_dysj_lianxiren = (Button) findViewById(R.id.bt_dysj_lianxiren);
		bt_dysj_lianxiren.setOnClickListener(this);
		tv_dysj_guishu = (TextView) findViewById(R.id.tv_dysj_guishu);

		et_dysj_sjnumber = (AutoCompleteTextView) findViewById(R.id.et_dysj_sjnumber);
		et_dysj_sjnumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The lookup starts only from the third character, since checkCompany reads
				// exactly the first three.
				if (arg0.length() > 2) {
					tv_dysj_guishu.setText(checkCompany(arg0.toString()));
					tv_dysj_guishu.setVisibility(View.VISIBLE);
				} else if (arg0.length() <= 2) {
					tv_dysj_guishu.setText("");
					tv_dysj_guishu.setVisibility(View.GONE);
				}

			}
		});
		// 自动填充
		// ----从 local xml获取数据
		String uu = Info.currentActivity.getSharedPreferences("userphone", MODE_PRIVATE)
				.getString("phone", "");
		// The saved number is empty on the first visit, and then no suggestion adapter is
		// attached.
		if (uu.length() > 0) {
			// 提供联想的文字
			String[] suggestions = { uu };
			ArrayAdapter<String> adapt = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1,
					suggestions);
			et_dysj_sjnumber.setAdapter(adapt);
		}
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// radio0 selects 100 and any other checked button selects 50; Info.strmoney
				// carries the choice to the payment screen.
				int radioButtonId = arg0.getCheckedRadioButtonId();
				if (R.id.radio0 == radioButtonId) {
					Info.strmoney = "100";
				} else {
					Info.strmoney = "50";
				}
			}
		});
		bt_dysj_next = (Button) findViewById(R.id.bt_dysj_next);
		bt_dysj_next.setOnClickListener(this);

		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		textBack.setText("主页");
		ib_dycf_shouye.setOnClickListener(this);// 首页
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.phoneActivity = this;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_dysj_lianxiren) {
			// Opens the system contact picker with request code 0; the chosen contact comes back
			// in onActivityResult, which does not check the code.
			Intent i = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(i, 0);
		} else if (v.getId() == R.id.bt_dysj_next) {
			if (et_dysj_sjnumber.getText().toString().equals("")) {
				Toast.makeText(BpDysjPhoneActivity.this, "请输入需要充值的手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				// Both checks must pass: "13812345678" has 11 characters and prefix 138 maps to a
				// carrier, so it proceeds; a number starting with 100 sets the marker and is
				// refused.
				if (et_dysj_sjnumber.getText().toString().length() == 11
						&& !company.equals("不存在的号码")) {
					Info.strorderdes = "充值号码： "
							+ et_dysj_sjnumber.getText().toString();
					Info.transType = "100004";
					Info.phonetel = et_dysj_sjnumber.getText().toString();

					// 本地记录电话号码
					SharedPreferences settings = Info.currentContext
							.getSharedPreferences("userphone", MODE_PRIVATE);
					// The accepted number is stored so that initView suggests it on the next
					// visit.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("phone", Info.phonetel);
					editor.commit();

					Intent intent = new Intent();
					intent.setClass(Info.currentActivity,
							BpDysjPayActivity.class);
					Info.currentActivity.startActivity(intent);
				} else {
					Toast.makeText(BpDysjPhoneActivity.this, "手机号码格式不正确",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.ib_dycf_shouye) {

			// The home button behaves like the back key.
			super.onBackPressed();
		}
	}

	/**
	 * Parses the first three characters as an integer, so the caller must pass at least three
	 * digits, and maps the value to a carrier name; e.g. "18912345678" gives 189 and the third
	 * group's name, and any unlisted prefix gives the unknown-number marker. The result is also
	 * stored in company, which onClick checks.
	 */
	public String checkCompany(String telnum) {
		int prefix = Integer.valueOf(telnum.substring(0, 3));
		switch (prefix) {
		case 130:
		case 131:
		case 132:
		case 145:
		case 155:
		case 156:
		case 185:
		case 186:
			company = "中国联通";
			break;
		case 133:
		case 153:
		case 180:
		case 181:
		case 189:
			company = "中国电信";
			break;
		case 134:
		case 135:
		case 136:
		case 137:
		case 138:
		case 139:
		case 147:
		case 150:
		case 151:
		case 152:
		case 157:
		case 158:
		case 159:
		case 182:
		case 183:
		case 184:
		case 187:
		case 188:
			company = "中国移动";
			break;

		default:
			company = "不存在的号码";
			break;
		}
		return company;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a successful pick, the contact's id is read and all phone numbers for that id are
		// queried; each number is written to the field in turn, so the last one wins, and each
		// setText runs the TextWatcher that updates the carrier.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();

			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));

			Cursor phone = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);
			while (phone.moveToNext()) {
				phoneNumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Everything but digits is removed so a formatted number can still reach the
				// 11-character check.
				et_dysj_sjnumber.setText(phoneNumber.replaceAll("[^0-9]", ""));
			}
			phone.close();

		}
	}
}
