/*
 * Renders a row of string labels as buttons and highlights exactly one, the one at mPosition. A
 * click stores the button's position, redraws so the highlight moves, and then reports the new
 * position to the OnActionListener.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellador.godaesang.R;

import java.util.ArrayList;

public class AdapterSubstance extends ArrayAdapter<String> {

	private static final String 			TAG	= AdapterSubstance.class.getSimpleName();

	private LayoutInflater mInflater;
	private Resources mResources;

	/**
	 * mPosition is the highlighted row index; it starts at 0, so the first entry is selected
	 * before any click.
	 */
	private int								mPosition;
	
	private OnActionListener						mOnActionListener;
	public static interface OnActionListener {
		public void onActionSelected(int position);
	}
	
	public AdapterSubstance(Context context, ArrayList<String> objects) {
		super(context, 0, objects);
		
		mInflater 		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mResources		= context.getResources();
		
		mPosition		= 0;
		mOnActionListener	= null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout _itemView;
		
		if(null == convertView) {
			_itemView = (LinearLayout) mInflater.inflate(R.layout.item_substance, null);
		} else {
			_itemView = (LinearLayout) convertView;
		}
		
		String _submenu = getItem(position);
		
		Button _view = (Button) _itemView.findViewById(R.id.btn_substance);
		{
			// The position is stored on the button because _onClick reads the selection from the
			// clicked view's tag.
			_view.setTag(position);
			
			_view.setText(_submenu);
			
			// Both branches set the text color and background, so a recycled button never keeps
			// the previous row's highlight.
			if(position == mPosition) {
				_view.setTextColor(mResources.getColor(R.color.txt_white));
				_view.setBackgroundResource(R.drawable.bg_item_substance_on);
			} else {
				_view.setTextColor(mResources.getColor(R.color.txt_gray));
				_view.setBackgroundResource(R.drawable.bg_item_substance_off);
			}
			
			_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_onClick((Button) v);
				}
			});
		}
		
		return _itemView;
	}
	
	private void _onClick(Button v) {
		// The selection is updated and redrawn before the listener runs, so the listener sees the
		// new mPosition already highlighted.
		mPosition = (Integer) v.getTag();
		notifyDataSetChanged();
		
		if(null != mOnActionListener)
			mOnActionListener.onActionSelected(mPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void setOnActionListener(int position, OnActionListener listener) {
		// Registering a listener also resets the highlight to the first row.
		mPosition = 0;
		mOnActionListener = listener;
	}

}
