/*
 * Keeps one shared, lazily created set of browse categories, each with its own list of subcategory
 * codes and names and a selected position. Category labels come from a string-array resource,
 * minus its last entry unless ranking was on at creation. The current index mIdx routes every
 * substance getter and setSubstanceIdx to that category's Substance, so updateSubstance must fill
 * a category's lists before its name or code getters are used.
 */
package com.sellador.godaesang.data.item;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;

import java.util.ArrayList;

public class ItemCategory {

	private final static String TAG = ItemCategory.class.getSimpleName();
	private static ItemCategory mInstance = null;
	/**
	 * Read only by the constructor, so it matters only when set before the first instance is
	 * built.
	 */
	private static boolean mRanking = false;
	
	public final static int IDX_GENRE     = 0;
	public final static int IDX_TODAY     = 1;
	public final static int IDX_RECOMMEND = 2;
	public final static int IDX_WEEK      = 3;
	public final static int IDX_RANKING   = 4;
	public final static int IDX_FINISH    = 5;

	private final static String[] STR_NAME_CATEGORY = {"genre", "today", "recommend", "week", "ranking", "finish"};
	
	public final static int CODE_RECOMMEND = 201;
	public final static int CODE_SCORE     = 202;
	public final static int CODE_RECENT    = 203;
	public final static int CODE_SERIES    = 204;
	public final static int CODE_FINISH    = 205;
	
	/**
	 * Parallel to category positions: entry i is the resource parsed by updateSubstance for
	 * category i when no lists are supplied.
	 */
	private int[] RID_ARRAY_SUBSTANCE = {
			R.array.work_category_sub_1, R.array.work_category_sub_2,
			R.array.work_category_sub_3, R.array.work_category_sub_4,
			R.array.work_category_sub_5, R.array.work_category_sub_6 };
	
	private ArrayList<String> mCategorys;
	private ArrayList<Substance> mSubstances;
	
	private int mIdx;
	
	private ItemCategory() {
		mCategorys = new ArrayList<String>();
		mSubstances = new ArrayList<Substance>();
		
		int _length;
		
		String[] _array = App.getContext().getResources().getStringArray(R.array.work_category);
		if ( mRanking ) {  
			_length = _array.length;
		} else {
			// With ranking off, the resource's last label is left out, so mCategorys and
			// mSubstances each get one entry fewer.
			_length = _array.length - 1;
		}
		
		for ( int i = 0; _length > i; i ++ ) {
			mCategorys.add(_array[i]);
			Substance _substance = new Substance();
			mSubstances.add(_substance);
		}
	}
	
	public static ItemCategory getInstance() {
		if ( null == mInstance ) { mInstance = new ItemCategory(); }
		return mInstance;
	}
	
	/**
	 * Both arguments take effect only when this call creates the instance; after getInstance() or
	 * an earlier call, they are ignored. A name matching none of the first five names leaves mIdx
	 * at 0.
	 */
	public static ItemCategory getInstance(String category, boolean ranking) {
		if ( null == mInstance ) { 
			mRanking = ranking;
			mInstance = new ItemCategory();
			
			for ( int i = 0; IDX_RANKING >= i; i ++ ) {
				if ( STR_NAME_CATEGORY[i].equals(category) ) { 
					mInstance.setCategoryIdx(i);
					break;
				}
			}
		}
		
		return mInstance; 
	}

	public ArrayList<String> getCategorys() { return mCategorys; }
	
	public void setCategoryIdx(int idx) { 
		AppLog.i(TAG, "setCategoryIdx("  + idx + ")"); 
		mIdx = idx;
	}
	public int getCategoryIdx() { return mIdx; }
	public String getCategoryName() { return mCategorys.get(mIdx); }
	
	/**
	 * Fills a category's lists once, so later calls change nothing. With null codes or names it
	 * parses each resource entry as "name,code", e.g. "Drama,17" gives name "Drama" and code "17".
	 * An out-of-range idx is ignored, and exceptions are printed, not rethrown.
	 */
	public void updateSubstance(int idx, ArrayList<String> codes, ArrayList<String> names) {
		try {
			if ( idx < mSubstances.size() ) {
				Substance _substance = mSubstances.get(idx);
				if ( null == _substance.mCodes ) {
					if ( null == codes || null == names ) {
						_substance.mCodes = new ArrayList<String>();
						_substance.mNames = new ArrayList<String>();
						
						String[] _array = App.getContext().getResources().getStringArray(RID_ARRAY_SUBSTANCE[idx]);
						for ( String _string: _array ) {
							String[] _split = _string.split(",");
							_substance.mCodes.add(_split[1]);
							_substance.mNames.add(_split[0]);
						}
					} else {
						_substance.mCodes = codes;
						_substance.mNames = names;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setSubstanceIdx(int idx) { 
		AppLog.i(TAG, "setSubstanceIdx("  + idx + ")"); 
		// Changes the position in the current category only; each category keeps its own
		// selection.
		Substance _substance = mSubstances.get(mIdx);
		_substance.mSubIdx = idx;
	}
	public int getSubstanceIdx() {
		Substance _substance = mSubstances.get(mIdx);
		return _substance.mSubIdx;
	}
	public ArrayList<String> getSubstanceNames() {
		Substance _substance = mSubstances.get(mIdx);
		return _substance.mNames;
	}
	public String getSubstanceName() {
		Substance _substance = mSubstances.get(mIdx);
		return _substance.mNames.get(_substance.mSubIdx);
	}
	public String getSubstanceCode() {
		Substance _substance = mSubstances.get(mIdx);
		return _substance.mCodes.get(_substance.mSubIdx);
	}
	public int getSubstanceCodeInt() {
		Substance _substance = mSubstances.get(mIdx);
		return Integer.parseInt(_substance.mCodes.get(_substance.mSubIdx));
	}

	/**
	 * Position 0 and null lists until updateSubstance runs for its category.
	 */
	private class Substance {
		private int mSubIdx = 0;
		private ArrayList<String> mCodes = null;
		private ArrayList<String> mNames = null;
	}
}
