/*
 * Builds one text button per category name inside a caller-supplied LinearLayout and marks the
 * chosen one as selected. setMenu must run before any click or performClick, since it creates the
 * button list that the shared click listener and performClick index into. A click, whether real or
 * through performClick, restyles all buttons and reports ACTION_MENU_CLICK with the chosen index
 * to the OnActionListener.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;

import java.util.ArrayList;

public class AdapterCategory {
	private final static String TAG = AdapterCategory.class.getSimpleName();
	
	// ACTION
	public final static int ACTION_MENU_CLICK = 1;
	
	private Context mContext;
	private LinearLayout mLayout;
	private ArrayList<String> mArrayCategory;
	private int mArraySize;
	private ArrayList<Button> mArrayButton;

	private OnActionListener mOnActionListener;

	public AdapterCategory(Context context, LinearLayout layout) {
		mContext = context;
		mLayout = layout;

		mArrayCategory = null;
		mArrayButton = null;

		mOnActionListener = null;
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}


	/**
	 * Replaces all views in the layout; on null or empty input it only clears the layout. The
	 * button at idx gets the on background and white text, and the rest get the off style. An idx
	 * outside 0..size-1 leaves none highlighted: for example, idx -1 with three names gives three
	 * off buttons.
	 */
	public void setMenu(ArrayList<String> category, int idx) {
		Log.v("AdapterCategory", String.valueOf(category));
		mLayout.removeAllViews();
		if (category != null && category.size() > 0) {
			mArraySize = category.size();
			mArrayCategory = category;
			mArrayButton = new ArrayList<Button>();;
			for (int i = 0; i < mArraySize; i++) {
				Button _button = new Button(mContext);
				ViewGroup.LayoutParams _params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				_button.setLayoutParams(_params);
				_button.setGravity(Gravity.CENTER);
				
				if(i == idx) {
					_button.setBackgroundResource(R.drawable.bg_tab_item_category_on);
					_button.setText(mArrayCategory.get(i));
					_button.setTextColor(mContext.getResources().getColor(R.color.txt_white));
					// The index is stored as the tag so the single shared listener knows which
					// button was pressed.
					_button.setTag(Integer.valueOf(i));
					_button.setOnClickListener(mOnClickListener);
				} else {
					_button.setBackgroundResource(R.drawable.bg_tab_item_category_off);
					_button.setText(mArrayCategory.get(i));
					_button.setTextColor(mContext.getResources().getColor(R.color.txt_gray_d));
					_button.setTag(Integer.valueOf(i));
					_button.setOnClickListener(mOnClickListener);
					
				}

				mArrayButton.add(_button);
				mLayout.addView(_button);

			}
		}
	}
	

	private final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Restyles every button from the stored list, not only the pressed one, so the
			// previous selection is turned off.
			int _idx = (Integer) v.getTag();
			for (int i = 0; i < mArraySize; i++) {
				Button _button = mArrayButton.get(i);
				if (i == _idx) {
					_button.setBackgroundResource(R.drawable.bg_tab_item_category_on);
					_button.setTextColor(mContext.getResources().getColor(R.color.txt_white));
				} else {
					_button.setBackgroundResource(R.drawable.bg_tab_item_category_off);
					_button.setTextColor(mContext.getResources().getColor(R.color.txt_gray_d));
				}
			}
			if (mOnActionListener != null) {
				mOnActionListener.onAction(ACTION_MENU_CLICK, _idx, 0);
			}
		}
	};
	
	
	/**
	 * Goes through the normal click path, so the listener is notified too; idx must be a valid
	 * index into the buttons from the last setMenu, or get throws.
	 */
	public void performClick(int idx) {
		Button btn = mArrayButton.get(idx);
		if(btn != null) {
			AppLog.w(TAG, "btn = "+btn.getText());
			btn.performClick();
		}
	}

	public interface OnActionListener {
		public abstract void onAction(int action, int result, int reason);
	}
}
