/*
 * Draws the letters A to Z in equal bands down the view. On touch down or move, it maps the touch
 * height to a letter and scrolls the attached list to the first item whose initial matches. The
 * list must be attached through setListView. Until then, and while the list has no adapter,
 * touches are consumed with no effect. Initials come from pinyin4j readings.
 */
package com.torsazo.zft.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 银行列表旁的字母索引栏：A–Z 自上而下等分，按到的字母把列表移到第一个拼音首字母相同的银行。
 */
public class SideBar extends View {
	private static final int COUNT = 26;
	private ListView list;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a 520-pixel bar gives 20-pixel bands. Paint.ascent is negative, so the offset
		// below moves the baseline down enough to centre each glyph in its band.
		float slice = getHeight() / (float) COUNT;
		// 文字基线放在每格正中
		float offset = slice / 2 - (paint.ascent() + paint.descent()) / 2;
		for (int i = 0; i < COUNT; i++) {
			canvas.drawText(String.valueOf((char) ('A' + i)), getWidth() / 2f,
					slice * i + offset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
				&& list != null && list.getAdapter() != null && getHeight() > 0) {
			// Example: with height 520, a touch at y = 130 gives 130 * 26 / 520 = 5, which is the
			// letter F. A drag above or below the bar is clamped to A or Z.
			int index = (int) (event.getY() * COUNT / getHeight());
			if (index < 0) {
				index = 0;
			} else if (index >= COUNT) {
				index = COUNT - 1;
			}
			char letter = (char) ('A' + index);
			ListAdapter adapter = list.getAdapter();
			// The scan is linear from the top, so the list moves to the first match. If no item
			// has that initial, the list does not move.
			for (int p = 0; p < adapter.getCount(); p++) {
				Object item = adapter.getItem(p);
				if (item instanceof String && initial((String) item) == letter) {
					list.setSelection(p);
					break;
				}
			}
		}
		// Returning true for every event keeps the MOVE events of a drag that started on this view
		// coming here.
		return true;
	}

	/**
	 * 名称的首字母：第一个字的第一个汉语拼音读音的首字母（大写），不是汉字时取该字本身的大写。
	 * “重”“长”按 BankActivity 的排序（冲、常）取 C。
	 */
	static char initial(String name) {
		// An empty name yields a space, which never equals any letter from A to Z.
		if (name.length() == 0) {
			return ' ';
		}
		char c = name.charAt(0);
		if (c == '重' || c == '长') {
			return 'C';
		}
		// pinyin4j returns null for characters that are not Chinese, and that falls through to the
		// uppercase of the character itself.
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
			return Character.toUpperCase(pinyin[0].charAt(0));
		}
		return Character.toUpperCase(c);
	}
}
