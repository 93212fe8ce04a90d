/*
 * Shows a three-page swipeable guide and then opens InitActivity. Touches on the ViewFlipper pass
 * through onTouch into a GestureDetector, which calls back onFling. onFling reads the id of the
 * page on screen and the horizontal direction, flips with matching slide animations, and moves the
 * highlighted dot to the new page. A forward fling on the third page or a tap on the skip text
 * starts InitActivity and finishes this screen, so the guide does not stay on the back stack.
 */
package com.torsazo.zft.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

/** 引导界面					*/
public class WelcomeActivity extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener{
	
	TextView jumpAnim;
	ViewFlipper viewFlipper;
	GestureDetector gestureDetector;
	ImageView dian_1,dian_2,dian_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		jumpAnim = (TextView) findViewById(R.id.jump_donghua);
		dian_1 = (ImageView) findViewById(R.id.guide_dian_1);
		dian_2 = (ImageView) findViewById(R.id.guide_dian_2);
		dian_3 = (ImageView) findViewById(R.id.guide_dian_3);
		
		// The first dot starts highlighted, to match the first page the flipper shows.
		dian_1.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_curent));
		dian_2.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
		dian_3.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
		
		gestureDetector = new GestureDetector(this, this);
		viewFlipper.setOnTouchListener(this);
		
		jumpAnim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, InitActivity.class));
				finish();
			}
		});
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture from its first touch. The detector needs this to see
		// the later events and report a fling.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		boolean fangxiang = false;
		int id = viewFlipper.getCurrentView().getId();
		// Forward means the finger moved left. A fling from x 300 to x 100 gives 200, which is
		// above zero, so it counts as forward. Equal x values count as backward.
		if(e1.getX() - e2.getX()>0)
			fangxiang = true;
		else
			fangxiang = false;
		
		switch(id){
		case R.id.guide_1:
			if(fangxiang){
				viewFlipper.setInAnimation(this, R.anim.push_left_in);
				viewFlipper.setOutAnimation(this, R.anim.push_left_out);
				viewFlipper.showNext();
				dian_1.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
				dian_2.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_curent));
				dian_3.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
			}else{
				// No page comes before the first, so a backward fling there is reported as not
				// handled.
				return false;
			}
			break;
		case R.id.guide_2:
			if(fangxiang){
				viewFlipper.setInAnimation(this, R.anim.push_left_in);
				viewFlipper.setOutAnimation(this, R.anim.push_left_out);
				viewFlipper.showNext();
				dian_1.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
				dian_2.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
				dian_3.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_curent));
			}else{
				viewFlipper.setInAnimation(this, R.anim.push_right_in);
				viewFlipper.setOutAnimation(this, R.anim.push_right_out);
				viewFlipper.showPrevious();
				dian_1.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_curent));
				dian_2.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
				dian_3.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
			}
			break;	
		case R.id.guide_3:
			if(fangxiang){
				// A forward fling on the last page leaves the guide the same way the skip text
				// does.
				startActivity(new Intent(this, InitActivity.class));
				finish();
			}else{
				viewFlipper.setInAnimation(this, R.anim.push_right_in);
				viewFlipper.setOutAnimation(this, R.anim.push_right_out);
				viewFlipper.showPrevious();
				dian_1.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
				dian_2.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_curent));
				dian_3.setImageDrawable(getResources().getDrawable(R.drawable.zft_guideline_dian_init));
			}
			break;
			
		}
		// This is also reached for a page id that matches no case, and that gesture then counts as
		// handled.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scrolls are not handled, so only a fling changes pages.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result decides whether the flipper's touch event is consumed.
		return gestureDetector.onTouchEvent(event);
	}

}
