/*
 * Extends ListView so that one-finger scrolls and confirmed taps go to a GestureDetector and
 * two-finger pinches go to a ScaleGestureDetector, each reported through OnActionListener.onAction
 * with an ACTION_ code. onTouchEvent picks the detector from mZoomPointerCount: a second pointer
 * going down sets it to 2, and each pointer or final finger lifting lowers it by one. Both
 * detectors are created only in setOnActionListener, so no gestures are reported until it is
 * called. The list's own scrolling still runs because every event is also passed to ListView.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.data.item.ItemImage;

public class PageListView extends ListView {
	private static final String TAG = PageListView.class.getSimpleName();
	public static final int ACTION_TAP = 110;
	public static final int ACTION_SCROLL = 140;
	public static final int ACTION_SCALE = 150;
	private OnActionListener mOnActionListener;
	private int mZoomPointerCount;
	private GestureDetector mGestureDetector;
	private float mScaleFactor;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Multiplies the gesture's step factor into the running mScaleFactor and clamps the result to
	 * the ItemImage range. The listener hears only real changes, so once the factor sits at the
	 * maximum, further spreading sends nothing. The factor travels as arg1, with arg2 zero and
	 * both events null.
	 */
	private final ScaleGestureDetector.SimpleOnScaleGestureListener mSimpleOnScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		public boolean onScale(ScaleGestureDetector detector) {
			float _scale_factor = detector.getScaleFactor();
			_scale_factor *= mScaleFactor;
			_scale_factor = Math.max(Math.min(_scale_factor, ItemImage.SCALE_FACTOR_MAX), ItemImage.SCALE_FACTOR_MIN);
			if (_scale_factor != mScaleFactor) {
				mScaleFactor = _scale_factor;
				if (mOnActionListener != null)
					mOnActionListener.onAction(ACTION_SCALE, null, null, mScaleFactor, 0f);
			}
			return true;
		}
	};
	private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mOnActionListener != null) {
				mOnActionListener.onAction(ACTION_SCROLL, e1, e2, distanceX, distanceY);
			} else {
				AppLog.w(TAG, "onScroll(e1, e2, " + distanceX + ", " + distanceY + ") - no listener");
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mOnActionListener != null) {
				mOnActionListener.onAction(ACTION_TAP, null, null, 0f, 0f);
			} else {
				AppLog.w(TAG, "onSingleTapConfirmed(e1) - no listener");
			}
			return super.onSingleTapConfirmed(e);
		}
	};

	public interface OnActionListener {
		public void onAction(int action, MotionEvent e1, MotionEvent e2, float arg1, float arg2);
	}

	public PageListView(Context context) {
		this(context, null);
	}
	public PageListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int _action = ev.getActionMasked();
		switch (_action) {
			// For example, a pinch sets 2, the first finger up leaves 1 and the last leaves 0,
			// handing events back to the gesture detector. Plain taps keep pushing the count below
			// zero, which still counts as not zooming until the next second pointer resets it to
			// 2.
			case MotionEvent.ACTION_POINTER_DOWN: {
				mZoomPointerCount = 2;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				mZoomPointerCount--;
				break;
			}
			case MotionEvent.ACTION_UP: {
				mZoomPointerCount--;
				break;
			}
		}

		if (mZoomPointerCount <= 0) {
			if (mGestureDetector != null)
				mGestureDetector.onTouchEvent(ev);
		} else {
			if (mScaleDetector != null)
				mScaleDetector.onTouchEvent(ev);
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Replacing the listener also resets the zoom to SCALE_FACTOR_MIN and builds fresh detectors,
	 * which drops any gesture in progress.
	 */
	public void setOnActionListener(OnActionListener onListener) {
		mOnActionListener = onListener;
		mScaleFactor = ItemImage.SCALE_FACTOR_MIN;
		mScaleDetector = new ScaleGestureDetector(getContext(), mSimpleOnScaleGestureListener);
		mGestureDetector = new GestureDetector(getContext(), mSimpleOnGestureListener);
	}
	/**
	 * Leaves both detectors null, so touches that arrive before setOnActionListener reach only
	 * ListView.
	 */
	private void init() {
		mZoomPointerCount = 0;
		mOnActionListener = null;
		mScaleFactor = ItemImage.SCALE_FACTOR_MIN;
		mScaleDetector = null;
		mGestureDetector = null;
	}
}
