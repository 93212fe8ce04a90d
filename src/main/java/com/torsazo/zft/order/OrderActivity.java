/*
 * Shows the order list. onCreate resets the page index and registers the screen in Info. initView
 * then adds one UmsOrderItemRelayout row per order already parsed into SaxHandler.orderItemsList,
 * or shows the empty panel when there are none. A touch listener loads the next page when the user
 * drags to the bottom while fewer rows are shown than the server's total, and it passes this
 * activity as the callback. Update_Status then appends rows from SaxHandler.orderMore.
 */
package com.torsazo.zft.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.zft.activity.R;
import com.cr.hxkj.biz.AsyncGetMoreOrder;
import com.cr.hxkj.util.BpposClass;
import com.cr.hxkj.util.Info;
import com.cr.hxkj.util.Util;
import com.hxcr.sax.SaxHandler;

/**
 * 订单列表
 */
public class OrderActivity extends Activity implements View.OnClickListener,
                                                    IOrder_Item{
	/** 返回按钮 */
	private LinearLayout ib_dycf_shouye;
	/** 有订单列表 */
	private LinearLayout llayout;
	private RelativeLayout rl_dysj_meiyou;
	private ScrollView sv_layout;
	TextView textBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dysj_activity_orderlist);
		// Paging restarts at page 1 each time the screen is created; the scroll listener
		// increments the page for every further request.
		Info.index = 1 ; 
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activityList.add(this);
		initView();
	}
	/**
	 * 初始化布局
	 */
	public void initView() {
		ib_dycf_shouye = (LinearLayout) findViewById(R.id.ib_dycf_shouye);
		textBack = (TextView) ib_dycf_shouye.findViewById(R.id.back_text);
		textBack.setText("主页");
		ib_dycf_shouye.setOnClickListener(this);
		llayout = (LinearLayout) findViewById(R.id.list_Layout);
		rl_dysj_meiyou = (RelativeLayout) findViewById(R.id.rl_dysj_meiyou);
		sv_layout = (ScrollView) findViewById(R.id.sv_layout);
		int count = SaxHandler.orderItemsList.size();
		if(count>0){
			sv_layout.setVisibility(View.VISIBLE);
			rl_dysj_meiyou.setVisibility(View.GONE);
			for (int i = 0; i < count; i++) {
				String paymentType = SaxHandler.orderItemsList.get(i).getTransType();
				String money = Info.amtFormat(SaxHandler.orderItemsList.get(i)
						.getTransAmt());
				String merchantOrderId =SaxHandler.orderItemsList.get(i).getTransId();
				UmsOrderItemRelayout items = new UmsOrderItemRelayout(
						OrderActivity.this);
				llayout.addView(items);
				// The transaction type serves as both the icon key and the title; the row turns
				// the title into a display name.
				items.add_Data(paymentType,paymentType,money,merchantOrderId);
			}
			sv_layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						moveCount++;
						break;

					default:
						break;
					}
					// Only a release that follows at least one move counts as a scroll, so plain
					// taps never trigger paging; the counter is cleared on that release.
					if(event.getAction() == MotionEvent.ACTION_UP&&moveCount>0){
						moveCount=0;
						int a = 0,b = 0;
						if(llayout!=null&&llayout.getChildCount()>0){
							a = llayout.getChildCount();
						}
						// A null or empty total leaves b at 0, so a>=b holds and the
						// no-more-orders branch runs.
						if(BpposClass.zongshu.getTotalCount()!=null&&!BpposClass.zongshu.getTotalCount().equals("")){
							b = Integer.parseInt(BpposClass.zongshu.getTotalCount());
						}
						if(a<b){
						       View view = ((ScrollView) v).getChildAt(0);
						       // Bottom check: with content 2000 px tall, a 1200 px viewport and
						       // scrollY 800, 2000 <= 2000 holds. With 10 of 25 orders shown,
						       // Info.index then goes from 1 to 2 and page "2" is requested.
						       if (view.getMeasuredHeight() <=
						                 v.getScrollY() + v.getHeight()) {
						             Info.index++;
						             Info.strindex = Info.index+"";
						           if(Util.getActiveNetwork(Info.currentContext)!=null){
						        	 new AsyncGetMoreOrder(Info.zhongduanid, Info.strindex).order_Item = OrderActivity.this;   
						          }else{
						        	   Toast.makeText(Info.currentActivity, "您的手机当前无可用网络信号", Toast.LENGTH_LONG).show();
						          }
						     }
						}else if(a>=b){
							// kaiguan makes the no-more-orders toast appear only once per screen
							// instance.
							if(kaiguan){
								//确定是最后一条了
								kaiguan =false;
								Toast.makeText(Info.currentActivity, "暂无更多订单", Toast.LENGTH_SHORT).show();
							}
						}
							
					}
					// Returning false leaves the event to the ScrollView, so normal scrolling
					// still works.
					return false;
				}
			});
		}else{
			sv_layout.setVisibility(View.GONE);
			rl_dysj_meiyou.setVisibility(View.VISIBLE);
		}
	}
	int moveCount = 0; 
	private boolean kaiguan = true;
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_dycf_shouye) {
			onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		// Re-registering on resume keeps Info.currentActivity and currentContext pointing at this
		// screen for later toasts and requests.
		Info.currentActivity = this;
		Info.currentContext = this;
		super.onResume();
	}
	@Override
	public void Update_Status() {
		// Rows are appended after the existing ones, so the child count used as a in the scroll
		// check grows with each page.
		for (int i = 0; i < SaxHandler.orderMore.size(); i++) {
			String transType = SaxHandler.orderMore.get(i).getTransType();
			String money = Info.amtFormat(SaxHandler.orderMore.get(i)
					.getTransAmt());
			String merchantOrderId =SaxHandler.orderMore.get(i).getTransId();
			UmsOrderItemRelayout items = new UmsOrderItemRelayout(
					OrderActivity.this);
			llayout.addView(items);
			items.add_Data(transType,transType,money,merchantOrderId);
		}
		
	}

}
