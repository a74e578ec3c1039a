/*
 * Holds the intro pop-ups for one launch, a notice plus up to three event or ad entries, and
 * remembers per day which ones the user turned off. The constructor resets all five stored
 * off-flags when the stored day differs from today, addEvent copies each stored flag onto the
 * event it accepts, getEvent returns the first event still to show, and offToday sets both the
 * event flag and its stored flag. All state kept across launches lives in one private preferences
 * file.
 */
package com.sellador.godaesang.data.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;

import java.util.ArrayList;

public class ItemIntro {
	
	private static final String TAG = ItemIntro.class.getSimpleName();

	public final static int IDX_NOTICE = 0;
	public final static int IDX_EVENT  = 1;
	public final static int IDX_AD01   = 2;
	public final static int IDX_AD02   = 3;
	public final static int IDX_AD03   = 4;
	
	private final String PREF_FILE = "_dlqpsxmtjfwjd";
	private final String KEY_INT_TODAY = "_xnepdl";
	private final String KEY_BOOL_NOTICE = "_shxltm";
	private final String KEY_BOOL_EVENT  = "_dlqpsxm";
	private final String KEY_BOOL_AD01  = "_doemrhddlf";
	private final String KEY_BOOL_AD02  = "_doemrhddl";
	private final String KEY_BOOL_AD03  = "_doemrhdtka";
	
	private ArrayList<XEvent> mEvents;
	private int mCountAD;
	
	public String mCategory;
	public boolean mShowRanking;
	
	public ItemIntro() {
		mEvents = new ArrayList<XEvent>();
		
		// 오늘 날짜 항목 구성
		Time _time = new Time();
		_time.set(System.currentTimeMillis());
		// Packs the date as year*10000 + month*100 + day; Time.month is 0-based, hence the +1, so
		// a 9th of January adds 100 + 9 = 109.
		int _today = _time.year * 10000;
		_today += ( _time.month + 1 ) * 100;
		_today += _time.monthDay;
		
		// 데이터가 저장된 날짜 추출
		SharedPreferences _pref = App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		int _savedDay = _pref.getInt(KEY_INT_TODAY, 0); 
		// The default 0 never equals a packed date, so the first run also stores today and clears
		// the flags.
		if ( _today != _savedDay ) {
			// 초기화가 필요한 조건
			AppLog.i(TAG, "ItemIntro() - update today:" + _today);
			
			SharedPreferences.Editor _editor = _pref.edit();
			_editor.putInt(KEY_INT_TODAY, _today);
			
			/** all event set off **/
			_editor.putBoolean(KEY_BOOL_NOTICE, false);
			_editor.putBoolean(KEY_BOOL_EVENT, false);
			_editor.putBoolean(KEY_BOOL_AD01, false);
			_editor.putBoolean(KEY_BOOL_AD02, false);
			_editor.putBoolean(KEY_BOOL_AD03, false);
			// commit stores the reset before returning.
			_editor.commit();
		}
		
		mCountAD = 0;

		mCategory = "week";
		mShowRanking = false;
	}
	
	public int size() { return mEvents.size(); }
	
	/**
	 * Null events and unknown indexes are not added; either way the current size is returned. The
	 * notice is always accepted, while the event and three ad slots share one cap of three, e.g.
	 * after event, AD01 and AD02, AD03 is dropped.
	 */
	public int addEvent(XEvent event) {
		int _ret;
		
		if ( null == event ) {
			_ret = mEvents.size();
		} else {
			SharedPreferences _pref = App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
			
			switch ( event.mIdx ) {
				case IDX_NOTICE:
					event.mOffToday = _pref.getBoolean(KEY_BOOL_NOTICE, false);
					mEvents.add(event);
					break;
					
				case IDX_EVENT:
					if ( 3 > mCountAD ) {
						mCountAD ++;
						event.mOffToday = _pref.getBoolean(KEY_BOOL_EVENT, false);
						mEvents.add(event);
					}
					break;
					
				case IDX_AD01:
					if ( 3 > mCountAD ) {
						mCountAD ++;
						event.mOffToday = _pref.getBoolean(KEY_BOOL_AD01, false);
						mEvents.add(event);
					}
					break;
					
				case IDX_AD02:
					if ( 3 > mCountAD ) {
						mCountAD ++;
						event.mOffToday = _pref.getBoolean(KEY_BOOL_AD02, false);
						mEvents.add(event);
					}
					break;
					
				case IDX_AD03:
					if ( 3 > mCountAD ) {
						mCountAD ++;
						event.mOffToday = _pref.getBoolean(KEY_BOOL_AD03, false);
						mEvents.add(event);
					}
					break;
			}
			_ret = mEvents.size();
		}
		
		return _ret;
	}
	
	/**
	 * Scans in insertion order and returns null when every event is off for today or closed.
	 */
	public XEvent getEvent() {
		XEvent _ret = null;
		int _size = mEvents.size();
		for ( int i = 0; _size > i; i ++ ) {
			XEvent _event = mEvents.get(i);
			if ( !_event.mOffToday && !_event.mClosed ) {
				_ret = _event;
				break;
			}
		}
		
		return _ret;
	}
	
	public ArrayList<ItemImage> getImages() {
		ArrayList<ItemImage> _ret = new ArrayList<ItemImage>();
		
		int _size = mEvents.size();
		for ( int i = 0; _size > i; i ++ ) {
			XEvent _event = mEvents.get(i);
			if ( null != _event.mItemImage ) { _ret.add(_event.mItemImage); }
		}
		
		return _ret;
	}
	
	/**
	 * Only the first event with a matching mIdx is marked; the stored flag keeps it off for later
	 * launches until the date changes.
	 */
	public void offToday(int idx) {
		int _size = mEvents.size();
		XEvent _event = null;
		for ( int i = 0; _size > i; i ++ ) {
			_event = mEvents.get(i);
			if ( _event.mIdx == idx ) { 
				_event.mOffToday = true;
				break;
			}
			_event = null;
		}
		
		if ( null == _event ) {
			AppLog.w(TAG, "offToday(" + idx + ") - find nothing");
		} else {
			SharedPreferences _pref = App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor _editor = _pref.edit();
			switch ( _event.mIdx ) {
				case IDX_NOTICE:
					_editor.putBoolean(KEY_BOOL_NOTICE, true);
					_editor.commit();
					break;
				case IDX_EVENT:
					_editor.putBoolean(KEY_BOOL_EVENT, true);
					_editor.commit();
					break;
				case IDX_AD01:
					_editor.putBoolean(KEY_BOOL_AD01, true);
					_editor.commit();
					break;
				case IDX_AD02:
					_editor.putBoolean(KEY_BOOL_AD02, true);
					_editor.commit();
					break;
				case IDX_AD03:
					_editor.putBoolean(KEY_BOOL_AD03, true);
					_editor.commit();
					break;
			}
		}
	}

	public static class XEvent {
		public int mIdx;
		public String mId;
		public String mLink;
		public ItemImage mItemImage;
		public boolean mOffToday;
		public boolean mClosed;
		
		public XEvent(int idx) {
			mIdx = idx;
			mId = null;
			mLink = null;
			mItemImage = null;
			mOffToday = false;
			mClosed = false;
		}
	}
}
