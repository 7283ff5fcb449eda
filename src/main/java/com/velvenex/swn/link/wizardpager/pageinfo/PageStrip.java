/*
 * Draws pageCount equal segments across its width and maps the x position of a lifted finger back
 * to a segment index. Both setters trigger a redraw at once.
 */
package com.velvenex.swn.link.wizardpager.pageinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of one segment per wizard page; the current page is drawn solid and a tap on a segment
 * reports its index to the listener.
 */
public class PageStrip extends View {

	public interface OnPageSelectedListener {
		void onPageSelected(int position);
	}

	private OnPageSelectedListener listener;
	private int pageCount = 0;
	private int currentPage = 0;
	private Paint paint = new Paint();

	public PageStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		this.listener = listener;
	}

	public void setPageCount(int count) {
		pageCount = count;
		invalidate();
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageCount == 0) return;
		// Example: width 300 and 3 pages give 100 per segment. Segment 1 is drawn from 102 to 198,
		// which leaves a 4 pixel gap between neighbours.
		float width = (float) getWidth() / pageCount;
		for (int i = 0; i < pageCount; i++) {
			// Both colours share the same RGB and differ only in alpha.
			paint.setColor(i == currentPage ? 0xff795548 : 0x40795548);
			canvas.drawRect(i * width + 2, 0, (i + 1) * width - 2, getHeight(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null && pageCount > 0) {
			// Example: x 250 on a strip 300 wide with 3 pages gives 750 / 300 = 2.5, cut to 2. A
			// release past either edge yields an index outside 0 to pageCount - 1.
			listener.onPageSelected((int) (event.getX() * pageCount / getWidth()));
		}
		// Consuming ACTION_DOWN is what lets the later ACTION_UP arrive here.
		return true;
	}
}
