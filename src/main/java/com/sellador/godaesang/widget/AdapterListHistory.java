/*
 * Binds each ItemHistory.XHistory entry into an item_history row, reusing the recycled convertView
 * when the list passes one in. Each row shows the entry's date, its volume text and an amount
 * formatted with either the gold string or the point string, chosen by the entry's type.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemHistory;

import java.util.ArrayList;

public class AdapterListHistory extends ArrayAdapter<ItemHistory.XHistory> {
	private static final String TAG					= AdapterListHistory.class.getSimpleName();
	
	private LayoutInflater mInflater;
	private Resources mResource;

	/**
	 * The layout id 0 is never used, because getView inflates item_history itself.
	 */
	public AdapterListHistory(Context context, ArrayList<ItemHistory.XHistory> objects) {
		super(context, 0, objects);
		
		mInflater	= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource	= context.getResources();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout _itemView;
		// A recycled row keeps its views, but the texts are rewritten on every bind, so nothing
		// from the previous entry stays on screen.
		if (convertView == null) {
			_itemView	= (RelativeLayout) mInflater.inflate(R.layout.item_history, null);
		} else {
			_itemView	= (RelativeLayout) convertView;
		}
		
		ItemHistory.XHistory _history			= getItem(position);
		
		TextView _viewDate		= (TextView) _itemView.findViewById(R.id.txt_item_history_date);
		_viewDate.setText(_history.mDate);
		
		TextView _viewVolume		= (TextView) _itemView.findViewById(R.id.txt_item_history_volume);
		TextView _viewGold		= (TextView) _itemView.findViewById(R.id.txt_item_history_gold);
		
		// 유형 1, 2는 골드로, 그 외는 포인트로 표시합니다.
		if (ItemHistory.TYPE_GOLD_OBTAIN == _history.mType) {
			_viewVolume.setVisibility(View.VISIBLE);
			_viewVolume.setText(_history.mVolume);
			_viewGold.setText(mResource.getString(R.string.station_gold, _history.mGold));
		} else if (ItemHistory.TYPE_GOLD_CONSUME == _history.mType) {
			_viewVolume.setVisibility(View.VISIBLE);
			_viewVolume.setText(_history.mVolume);
			_viewGold.setText(mResource.getString(R.string.station_gold, _history.mGold));
		} else if (ItemHistory.TYPE_POINT_OBTAIN == _history.mType) {
			_viewVolume.setVisibility(View.VISIBLE);
			_viewVolume.setText(_history.mVolume);
			_viewGold.setText(mResource.getString(R.string.station_point, _history.mGold));
		} else {
			_viewVolume.setVisibility(View.VISIBLE);
			_viewVolume.setText(_history.mVolume);
			_viewGold.setText(mResource.getString(R.string.station_point, _history.mGold));
		}
		
		return _itemView;
	}
}
