/*
 * One order row. The constructor inflates the order item layout and keeps its re_list section as
 * this view's child. add_Data fills the row with the transaction's icon, name and amount and
 * stores its type and id. A click on the row requests that order's details with AsyncOrderDes, so
 * add_Data must run before any click.
 */
package com.torsazo.zft.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.zft.activity.R;
import com.cr.hxkj.biz.AsyncOrderDes;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;

public class UmsOrderItemRelayout extends RelativeLayout implements View.OnClickListener{
	/** 交易图标 */
	private ImageView iv_dysj_icon;
	/** 交易类型 */
	private TextView tv_dysj_title;
	/** 交易金额 */
	private TextView tv_dysj_money;
	/** 交易日期 */
	private TextView tv_dysj_ordertime;
	/** 交易id */
	private String merchantOrderId;
	/** 交易后台类型 */
	private String transType;
	/** 订单上部 */
	private RelativeLayout orderItem;
	private TextView tv_dysj_orderDate;
	public UmsOrderItemRelayout(Context context) {
		super(context);
		setView(context);
	}
	
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dysj_order_item, null);
		tv_dysj_title = (TextView) view.findViewById(R.id.tv_dysj_title);
		tv_dysj_money = (TextView) view.findViewById(R.id.tv_dysj_money);
		iv_dysj_icon = (ImageView) view.findViewById(R.id.iv_dysj_icon);
		RelativeLayout orderLayout = (RelativeLayout) view.findViewById(R.id.re_list);
		// Only the re_list section is clickable, and this view handles its clicks.
		orderLayout.setOnClickListener(this);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(orderLayout, lp);
	}

	/**往布局填数据
	 * @param type
	 * @param title
	 * @param money
	 * @param merchantOrderId
	 */
	public void add_Data(String type, String title,
			String money, String merchantOrderId) {
		this.transType = type;
		this.merchantOrderId = merchantOrderId;
		// Codes 100000 to 100004 each pick an icon; any other code leaves the icon unchanged.
		if(type.equals("100000")){//充值
			iv_dysj_icon.setBackgroundResource(R.drawable.dysj_order_icon_cjsz);
		}else if(type.equals("100001")){
			//超级预付款
			iv_dysj_icon.setBackgroundResource(R.drawable.dysj_order_icon_over);
		}else if(type.equals("100002")){
			//转账到信用卡
			iv_dysj_icon.setBackgroundResource(R.drawable.dysj_order_icon_cretid);
		}else if(type.equals("100003")){
			//转账到银行卡
			iv_dysj_icon.setBackgroundResource(R.drawable.dysj_order_icon_cardcard);
		}else if(type.equals("100004")){
			//话费充值
			iv_dysj_icon.setBackgroundResource(R.drawable.dysj_order_icon_phone);
		}
		tv_dysj_title.setText(Info.getCardName(title));
		// A null amount hides the amount text; otherwise the amount is shown with a ￥ prefix, so
		// 12.50 becomes ￥ 12.50.
		if(money == null){
			tv_dysj_money.setVisibility(View.GONE);
		}else{
			tv_dysj_money.setVisibility(View.VISIBLE);
			tv_dysj_money.setText("￥ " +money);
		}
	}

	@Override
	public void onClick(View v) {
		// Without an active network only a toast appears and no request is made.
		if(Util.getActiveNetwork(Info.currentContext)!=null){
			new AsyncOrderDes(Info.zhongduanid, transType, merchantOrderId);
		}else{
			Toast.makeText(Info.currentContext, "当前没有可用网络,请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
}
