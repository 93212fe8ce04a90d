/*
 * Fills the account profile screen from BpposClass.accountLogIn when it is set, and otherwise from
 * BpposClass.userInfo. It masks the bank number, the ID number, the licence number and, for
 * personal accounts, the name. With accountLogIn, account type "1" shows the corporate layout with
 * the licence row and any other type shows the personal layout. Status "1" shows verified in
 * green. The userInfo path always shows the corporate layout with an in-progress status.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.hxkj.util.BpposClass;

/**个人用户基本资料界面*/
public class UserInfoActivity extends Activity {
	
	LinearLayout back;
	RelativeLayout zhiZhaoLayout;
	TextView accoutType;
	TextView name;
	TextView bankNo;
	TextView idNo;
	TextView zhiZhao;
	TextView accountStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_info);
		back = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		// This runs after setContentView because it looks up views in that layout.
		initView();
	}
	
	/**初始化*/
	private void initView(){
		accoutType = (TextView) findViewById(R.id.user_info_account_type);
		accountStatus = (TextView) findViewById(R.id.user_info_auth_status);
		name = (TextView) findViewById(R.id.user_info_name);
		bankNo = (TextView) findViewById(R.id.user_info_bank);
		idNo = (TextView) findViewById(R.id.user_info_idno);
		zhiZhao = (TextView) findViewById(R.id.user_info_zhizhao_no);
		zhiZhaoLayout = (RelativeLayout) findViewById(R.id.user_info_zhizhao);
		
		// Both paths below overwrite these empty defaults.
		String nameStr = "";
		String bankNoStr = "";
		String idNoStr = "";
		String zhiZhaoStr = "";
		
		if(BpposClass.accountLogIn !=null){
		nameStr = BpposClass.accountLogIn.getRealName();
		bankNoStr = BpposClass.accountLogIn.getSettleAccountNo();
		idNoStr = BpposClass.accountLogIn.getLegalManIdcard();
		zhiZhaoStr = BpposClass.accountLogIn.getPersonalMerRegNo();
		
		// Masking goes by length. A 16-character number keeps its first 6 and last 4 characters
		// around six stars. A 10-character number becomes six stars plus its last 4. A number of 4
		// or fewer characters is shown unchanged.
		if(bankNoStr==null||bankNoStr.equals(""))
			bankNoStr = "------";
		else if(4<bankNoStr.length()&&bankNoStr.length()<15){
			bankNoStr = "******"+bankNoStr.substring(bankNoStr.length()-4, 
					bankNoStr.length());
		}else if(bankNoStr.length()>=15){
			bankNoStr =bankNoStr.substring(0,6)+ "******"+bankNoStr.substring(bankNoStr.length()-4, bankNoStr.length());
		}
		bankNo.setText(bankNoStr);
		
		// Keeps the first 4 and last 2 characters around 12 stars. An ID shorter than 4
		// characters is shown as dashes.
		if(idNoStr==null||idNoStr.length()<4)
			idNo.setText("------");
		else
		idNo.setText(idNoStr.substring(0,4)+"************"
				+idNoStr.substring(idNoStr.length()-2,
				idNoStr.length()));
		
		if(BpposClass.accountLogIn.getAccountType().equals("1")){
			
			zhiZhaoLayout.setVisibility(View.VISIBLE);
			accoutType.setText("对公账户");
			if(BpposClass.accountLogIn.getAccountStatus().equals("1")){
				
				accountStatus.setText("已认证");
				accountStatus.setTextColor(Color.parseColor("#008800"));
			}
			else{
				
				accountStatus.setText("认证中");
				accountStatus.setTextColor(Color.parseColor("#666666"));
			}
			
			// Corporate names are shown in full.
			name.setText(nameStr);
			// An 18-character licence number keeps its first 4 and last 2 characters around six
			// stars.
			if(zhiZhaoStr!=null&&zhiZhaoStr.length()>=4){
				
				zhiZhao.setText(zhiZhaoStr.substring(0,4)+"******"+
						zhiZhaoStr.substring(zhiZhaoStr.length()-2, zhiZhaoStr.length()));
			}else{
				
				zhiZhao.setText("------");
			}
			
		}else{
			
			zhiZhaoLayout.setVisibility(View.GONE);
			accoutType.setText("个人账户");
			if(BpposClass.accountLogIn.getAccountStatus().equals("1")){
				
				accountStatus.setText("已认证");
				accountStatus.setTextColor(Color.parseColor("#008800"));
			}
			else{
				
				accountStatus.setText("认证中");
				accountStatus.setTextColor(Color.parseColor("#666666"));
			}
			// Personal names replace the first character with a star. A 3-character name keeps its
			// last 2 characters, and a 1-character name shows only the star.
			if(nameStr==null||nameStr.equals(""))
				name.setText("------");
			else
			  name.setText("*"+nameStr.substring(1, nameStr.length()));
		}
		}
		
		else{
			// userInfo fallback. An empty bank number becomes dashes; a number of 4 or fewer
			// characters is shown as is.
			nameStr = BpposClass.userInfo.getRealName();
			bankNoStr = BpposClass.userInfo.getSettleAccountNo();
			idNoStr = BpposClass.userInfo.getLegalManIdcard();
			zhiZhaoStr = BpposClass.userInfo.getPersonalMerRegNo();
			
			if(bankNoStr==null||bankNoStr.equals(""))
				bankNoStr = "------";
			else if(4<bankNoStr.length()&&bankNoStr.length()<15)
				bankNoStr = "******"+bankNoStr.substring(bankNoStr.length()-4, 
						bankNoStr.length());
			else if(bankNoStr.length()>=15){
				
				bankNoStr =bankNoStr.substring(0,6)+ "******"+bankNoStr.substring(bankNoStr.length()-4, bankNoStr.length());
			}
				
			bankNo.setText(bankNoStr);
			
			
			// This path keeps only the first 2 ID characters before the stars, not the 4 kept on
			// the accountLogIn path.
			if(idNoStr==null||idNoStr.length()<4)
				idNo.setText("------");
			else
			idNo.setText(idNoStr.substring(0,2)+"************"
					+idNoStr.substring(idNoStr.length()-2,
					idNoStr.length()));
			

				// Type and status are fixed here and do not read any field of userInfo.
				zhiZhaoLayout.setVisibility(View.VISIBLE);
				accoutType.setText("对公账户");
					accountStatus.setText("认证中");
					accountStatus.setTextColor(Color.parseColor("#666666"));
				
				name.setText(nameStr);
				
				if(zhiZhaoStr==null||zhiZhaoStr.length()<4)
					zhiZhao.setText("------");
				else
					zhiZhao.setText(zhiZhaoStr.substring(0,4)+"******"+
							zhiZhaoStr.substring(zhiZhaoStr.length()-2, zhiZhaoStr.length()));
			
		}
		
	}
}
