/*
 * Turns touches on a cartoon page into pans, page turns, taps and zoom steps. Every touch goes to
 * a scale detector, and only while no pinch is in progress does it also go to a gesture detector.
 * The gesture callbacks pan the single child within its bounds and report each gesture through
 * _report. The zoom factor lives here, is clamped to ItemImage's limits and is reported as an
 * absolute value, so the listener sets the scale rather than multiplying it.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.sellador.godaesang.data.item.ItemImage;

/**
 * Holds the cartoon page container and pans it when it is larger than this view. Gestures reach
 * one listener: 101 tap, 102 previous page, 103 next page, 104 scroll (arg1, arg2 = distance x,
 * y) and 105 zoom (arg1 = the absolute scale factor).
 */
public class PageScrollView extends FrameLayout {
	public static final int ACTION_TAP = 101;
	public static final int ACTION_PREV = 102;
	public static final int ACTION_NEXT = 103;
	public static final int ACTION_SCROLL = 104;
	public static final int ACTION_ZOOM = 105;

	public interface OnActionListener {
		void onAction(int action, MotionEvent e1, MotionEvent e2, float arg1, float arg2);
	}

	private OnActionListener mOnActionListener;
	private float mScaleFactor;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	private final ScaleGestureDetector.SimpleOnScaleGestureListener mOnScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The detector gives the change since the last event, so it is multiplied into the
			// running factor. At either limit the clamped factor equals the old one, and nothing
			// is reported.
			float _factor = mScaleFactor * detector.getScaleFactor();
			_factor = Math.max(ItemImage.SCALE_FACTOR_MIN, Math.min(_factor, ItemImage.SCALE_FACTOR_MAX));
			if (_factor != mScaleFactor) {
				mScaleFactor = _factor;
				_report(ACTION_ZOOM, null, null, mScaleFactor, 0f);
			}
			return true;
		}
	};

	private final GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			_report(ACTION_TAP, e, null, 0f, 0f);
			return true;
		}

		/** A horizontal fling past PIXELS_FLING_GAP turns the page: to the right is the previous one. */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			float _dx = e2.getX() - e1.getX();
			// A fling must move further than the gap horizontally, and more horizontally than
			// vertically. dx 200 with dy 50 turns the page if 200 exceeds the gap; dx 200 with dy
			// 300 does not.
			if (Math.abs(_dx) <= ItemImage.PIXELS_FLING_GAP || Math.abs(_dx) < Math.abs(e2.getY() - e1.getY())) {
				return false;
			}
			_report((_dx > 0) ? ACTION_PREV : ACTION_NEXT, e1, e2, velocityX, velocityY);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the previous position minus the current one, so dragging left gives a
			// positive value and scrolls further right into the child.
			_pan((int) distanceX, (int) distanceY);
			_report(ACTION_SCROLL, e1, e2, distanceX, distanceY);
			return true;
		}
	};

	public PageScrollView(Context context) {
		this(context, null);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleFactor = ItemImage.SCALE_FACTOR_MIN;
		mGestureDetector = new GestureDetector(context, mOnGestureListener);
		mScaleDetector = new ScaleGestureDetector(context, mOnScaleListener);
	}

	/** Also starts the zoom again from SCALE_FACTOR_MIN, as the viewer resets the page with each volume. */
	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
		mScaleFactor = ItemImage.SCALE_FACTOR_MIN;
	}

	/** Keeps the pan within the container when it shrinks (zoom out, a new volume). */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		_pan(0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		// Skipping the gesture detector mid-pinch keeps the moving fingers from also panning or
		// flinging.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(ev);
		}
		// Always returns true so the view keeps receiving the rest of each touch stream.
		return true;
	}

	/** Scrolls within the part of the container that lies outside this view. */
	private void _pan(int dx, int dy) {
		if (getChildCount() == 0) {
			return;
		}
		View _child = getChildAt(0);
		int _maxX = Math.max(0, _child.getWidth() - getWidth());
		int _maxY = Math.max(0, _child.getHeight() - getHeight());
		// Clamps the scroll to the range 0 to max. A child 1000 wide in a view 400 wide gives a
		// max of 600, so scrollX 550 plus dx 100 ends at 600. A child no larger than the view
		// never scrolls.
		int _x = Math.max(0, Math.min(getScrollX() + dx, _maxX));
		int _y = Math.max(0, Math.min(getScrollY() + dy, _maxY));
		scrollTo(_x, _y);
	}

	private void _report(int action, MotionEvent e1, MotionEvent e2, float arg1, float arg2) {
		if (mOnActionListener != null) {
			mOnActionListener.onAction(action, e1, e2, arg1, arg2);
		}
	}
}
