/*
 * Draws a row of dots, one per page of the attached ViewPager, and fills the dot of the selected
 * page. setViewPager makes this view the pager's page change listener and reads the current page.
 * Each page event then updates the selection and is passed on to the listener given to
 * setOnPageChangeListener. The dot count is read from the pager's adapter on every draw, so a
 * redraw is enough to pick up a new count.
 */
package com.sellador.godaesang.indcator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled. It listens to the pager and
 * hands the pager's page changes on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final float mRadius;
	private final Paint mPaintPage;
	private final Paint mPaintCurrent;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp converted to pixels: at a density of 2 this is 8 px.
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setColor(Color.GRAY);
		mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintCurrent.setStyle(Paint.Style.FILL);
		mPaintCurrent.setColor(Color.rgb(0xff, 0x88, 0x00));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces whatever listener the pager had, so other code must listen through this
		// view's setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	private int _getCount() {
		// With no pager or no adapter, no dots are drawn.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int _count = _getCount();
		float _gap = mRadius * 3;
		// Centres the row of dots, whose centres are 3 radii apart. With 3 pages, radius 8 and
		// width 200, the first centre is at (200 - 48) / 2 = 76, and the others at 100 and 124.
		float _left = (getWidth() - _gap * (_count - 1)) / 2f;
		float _y = getHeight() / 2f;
		for (int i = 0; i < _count; i++) {
			canvas.drawCircle(_left + _gap * i, _y, mRadius, (i == mCurrentPage) ? mPaintCurrent : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for one dot's diameter plus vertical padding plus one pixel; resolveSize lets the
		// parent's spec cap or override this height.
		int _height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(_height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Apart from setViewPager, this is the only place that moves the filled dot.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
