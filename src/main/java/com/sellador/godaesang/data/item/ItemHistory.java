/*
 * Keeps four separate history lists, gold and point entries each split into obtained and consumed,
 * chosen by the TYPE_ constants. Each list is created on its first add, so get returns null for a
 * type never added while size reports 0. Any other type value, TYPE_UNKNOWN included, matches no
 * list: add returns 0, clear does nothing, size returns 0 and get returns null.
 */
package com.sellador.godaesang.data.item;

import com.sellador.godaesang.AppLog;

import java.util.ArrayList;

public class ItemHistory {

	public static final int TYPE_UNKNOWN       = 0;
	public static final int TYPE_GOLD_OBTAIN   = 1;
	public static final int TYPE_GOLD_CONSUME  = 2;
	public static final int TYPE_POINT_OBTAIN  = 3;
	public static final int TYPE_POINT_CONSUME = 4;
	private static final String TAG = ItemHistory.class.getSimpleName();
	
	private ArrayList<XHistory> mGoldObtain;
	private ArrayList<XHistory> mGoldConsume;
	private ArrayList<XHistory> mPointObtain;
	private ArrayList<XHistory> mPointConsume;
	
	public ItemHistory() {
		// Lists stay null until add allocates them.
		mGoldObtain = null;
		mGoldConsume = null;
		mPointObtain = null;
		mPointConsume = null;
	}
	
	/**
	 * Returns the new size of that type's list, or 0 when history is null or type is not one of
	 * the four list types, including TYPE_UNKNOWN.
	 */
	public int add(int type, XHistory history) {
		int _ret = 0;
		ArrayList<XHistory> _historys = null;

		if ( null != history ) {
			switch ( type ) {
				case TYPE_GOLD_OBTAIN:
					if ( null == mGoldObtain ) { mGoldObtain = new ArrayList<XHistory>(); }
					_historys = mGoldObtain;
					break;
					
				case TYPE_GOLD_CONSUME:
					if ( null == mGoldConsume ) { mGoldConsume = new ArrayList<XHistory>(); }
					_historys = mGoldConsume;
					break;
					
				case TYPE_POINT_OBTAIN:
					if ( null == mPointObtain ) { mPointObtain = new ArrayList<XHistory>(); }
					_historys = mPointObtain;
					break;
					
				case TYPE_POINT_CONSUME:
					if ( null == mPointConsume ) { mPointConsume = new ArrayList<XHistory>(); }
					_historys = mPointConsume;
					break;
			}
			
			// Stays null for unmatched types, so the entry is dropped and 0 returned.
			if ( null != _historys ) {
				_historys.add(history);
				_ret = _historys.size();
				AppLog.i(TAG, "add(" + type + ", ...) size: " + _ret);
			}
		}
		
		return _ret;
	}
	
	/**
	 * Empties the list but keeps it allocated, so get then returns an empty list rather than null.
	 */
	public void clear(int type) {
		switch ( type ) {
			case TYPE_GOLD_OBTAIN:
				if ( null != mGoldObtain ) { mGoldObtain.clear(); }
				break;
				
			case TYPE_GOLD_CONSUME:
				if ( null != mGoldConsume ) { mGoldConsume.clear(); }
				break;
				
			case TYPE_POINT_OBTAIN:
				if ( null != mPointObtain ) { mPointObtain.clear(); }
				break;
				
			case TYPE_POINT_CONSUME:
				if ( null != mPointConsume ) { mPointConsume.clear(); }
				break;
		}
	}
	
	/**
	 * Unlike get, never yields null: a list not yet created counts as 0.
	 */
	public int size(int type) {
		int _ret = 0;
		
		switch ( type ) {
			case TYPE_GOLD_OBTAIN:
				if ( null != mGoldObtain ) { _ret = mGoldObtain.size(); }
				break;
				
			case TYPE_GOLD_CONSUME:
				if ( null != mGoldConsume ) { _ret = mGoldConsume.size(); }
				break;
				
			case TYPE_POINT_OBTAIN:
				if ( null != mPointObtain ) { _ret = mPointObtain.size(); }
				break;
				
			case TYPE_POINT_CONSUME:
				if ( null != mPointConsume ) { _ret = mPointConsume.size(); }
				break;
		}
		
		return _ret;
	}

	public ArrayList<XHistory> get(int type) {
		ArrayList<XHistory> _ret = null;
		
		switch ( type ) {
			case TYPE_GOLD_OBTAIN:
				_ret = mGoldObtain;
				break;
				
			case TYPE_GOLD_CONSUME:
				_ret = mGoldConsume;
				break;
				
			case TYPE_POINT_OBTAIN:
				_ret = mPointObtain;
				break;
				
			case TYPE_POINT_CONSUME:
				_ret = mPointConsume;
				break;
		}
		
		return _ret;
	}
	
	/**
	 * The type is stored as given and not checked against the list it is added to; date, volume
	 * and gold start as empty strings.
	 */
	public static class XHistory {
		public int mType;
		public String mDate;
		public String mVolume;
		public String mGold;
		
		public XHistory(int type) {
			mType = type;
			mDate = "";
			mVolume = "";
			mGold = "";
		}
	}
}
