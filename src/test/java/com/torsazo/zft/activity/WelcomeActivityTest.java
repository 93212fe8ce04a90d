/*
 * Pages through the guide screen with flings and the skip button, checking which page the
 * ViewFlipper shows, which dot is current, and that leaving the guide opens start-up. Flings are
 * handed straight to the activity's onFling with a made-up pair of touch events.
 */
package com.torsazo.zft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;

public class WelcomeActivityTest extends AppTestBase {

	/**
	 * The velocity's sign follows the drag: a drag to the left, such as 300 to 50, gives -2000 and
	 * moves forward; a drag to the right moves back.
	 */
	private static void fling(WelcomeActivity guide, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 200, 0);
		guide.onFling(down, up, toX > fromX ? 2000 : -2000, 0);
	}

	/**
	 * A drawable from the same resource shares its ConstantState, so identity shows the dot uses
	 * the current-page image.
	 */
	private static boolean current(WelcomeActivity guide, int dot) {
		return ((ImageView) guide.findViewById(dot)).getDrawable().getConstantState()
				== guide.getResources().getDrawable(R.drawable.zft_guideline_dian_curent).getConstantState();
	}

	@Test
	public void swipingThroughTheGuideMovesTheDotsAndOpensStartUp() {
		WelcomeActivity guide = open(WelcomeActivity.class);
		ViewFlipper flipper = (ViewFlipper) guide.findViewById(R.id.view_flipper);
		assertTrue(current(guide, R.id.guide_dian_1));
		fling(guide, 300, 50);
		assertEquals(R.id.guide_2, flipper.getCurrentView().getId());
		assertTrue(current(guide, R.id.guide_dian_2));
		fling(guide, 300, 50);
		assertTrue(current(guide, R.id.guide_dian_3));
		// A backward fling from the third page returns to the second.
		fling(guide, 50, 300);
		assertEquals(R.id.guide_2, flipper.getCurrentView().getId());
		fling(guide, 300, 50);
		// From the second page, two forward flings reach the third page and then go past the last
		// page, which closes the guide.
		fling(guide, 300, 50);
		assertTrue(guide.isFinishing());
		next(InitActivity.class);
	}

	@Test
	public void skipOpensStartUpAndTheFirstPageIgnoresBackwardFlings() {
		WelcomeActivity guide = open(WelcomeActivity.class);
		// On the first page, a backward fling leaves the flipper where it was.
		fling(guide, 50, 300);
		assertEquals(R.id.guide_1, ((ViewFlipper) guide.findViewById(R.id.view_flipper)).getCurrentView().getId());
		click(guide, R.id.jump_donghua);
		assertTrue(guide.isFinishing());
		next(InitActivity.class);
	}
}
