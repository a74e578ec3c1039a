/*
 * A GridView that, when expanded, measures itself at its full content height and keeps that height
 * in its layout params, so every row shows inside a scrolling parent.
 */
package com.sellador.godaesang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that, expanded, is as tall as all its rows, so it shows them whole inside the
 * scrolling Today page.
 */
public class TodayGridView extends GridView {
	private boolean mExpanded = false;

	public TodayGridView(Context context) {
		super(context);
	}

	public TodayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mExpanded) {
			// The largest height a spec can carry, measured AT_MOST, lets the grid take every row.
			int _spec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, _spec);
			// Stored in the layout params so that later layout passes by the parent also see the
			// full height.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
