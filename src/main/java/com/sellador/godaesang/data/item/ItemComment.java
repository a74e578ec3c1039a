/*
 * Collects the comments of one work and volume pair, keeping at most one entry per comment index;
 * block words and the total are public fields filled by callers.
 */
package com.sellador.godaesang.data.item;

import java.util.ArrayList;

public class ItemComment {
	
	public String mWID;
	public String mVID;
	private ArrayList<XComment> mItems;
	public ArrayList<String> mBlockWords;
	public int mTotal;
	
	public ItemComment(String wid, String vid) {
		mWID = wid;
		mVID = vid;
		mItems = new ArrayList<XComment>();
		mBlockWords = new ArrayList<String>();
		mTotal = 0;
	}
	
	/**
	 * Skips null and any comment whose mIdx is already present, found by a linear scan, so the
	 * first copy of a comment is kept.
	 */
	public void add(XComment comment) { 
		if ( null != comment ) {
			int _size = mItems.size();
			for ( int i = 0; _size > i; i ++ ) {
				XComment _temp = mItems.get(i);
				if ( _temp.mIdx == comment.mIdx ) {
					return;
				}
			}
			
			mItems.add(comment); 
		}
	}
	public ArrayList<XComment> get() { return mItems; }
	
	public void clear() {
		mItems.clear();
	}
	
	public static class XComment {
		public int mIdx;
		public String mUName;
		public int mULevel;
		public String mDate;
		public String mContents;
		public int mRecommend;
		public int mNotRecommend;
		public boolean mIsBest;
		
		public XComment(int idx) {
			mIdx = idx;
			mUName = "";
			mULevel = 1;
			mDate = "0000-00-00 00:00:00";
			mContents = null;
			mRecommend = 0;
			mNotRecommend = 0;
			mIsBest = false;
		}
	}
}
