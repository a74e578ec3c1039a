/*
 * Describes one volume: its metadata, pricing state, optional ad data, an ordered list of page
 * images and a current page index. addPage appends pages and getPage reads them by position.
 * setPageIndex moves the position that checkIsFirstPage and checkIsLastPage test. The class
 * implements Serializable, so ItemImage must be serializable as well for an instance to serialize.
 */
package com.sellador.godaesang.data.item;

import com.sellador.godaesang.AppLog;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemVolume implements Serializable {
	/**
	 * serial
	 */
	private static final long serialVersionUID = -8202502652408807203L;

	/**
	 * DEBUG
	 */
	private static final String TAG = ItemVolume.class.getSimpleName();

	/**
	 * NONE
	 */
	public static int INVALID_ID = -1;
	/**
	 * Value of mBookmark when no page has been bookmarked.
	 */
	public static int BOOKMARK_NONE = -1;

	public String mWID;
	public String mVID;
	public int mType;
	public int mNum;
	public String mWriter;
	public String mPainter;
	public String mTitle;
	public int mPStat;
	/**
	 * Values for mPStat; a new volume starts as PSTAT_PAY.
	 */
	public static final int PSTAT_FREE = 201;
	public static final int PSTAT_PAY = 202;
	public static final int PSTAT_CFREE = 203;
	public int mFlag;
	public int mDDayFree;
	public int mDDayCFree;
	public String mDate;
	public int mGold;
	public int mBookmark; // 읽고있는 페이지
	public String mScore;
	public boolean mIsRead;
	public String mGenre;
	public boolean mIsVoted;		// 투표여부
	public int mComments;

	public ItemImage mItemCover;	// 표지

	// 광고 for AppAD
	public String mADID;
	public String mADAction;
	public ItemImage mADImage;

	// 광고 for WebAD
	public String mWebADID;
	public String mWebADAddress; 

	private int mIdxPage;
	private ArrayList<ItemImage> mItemPages;

	public ItemVolume(String wid, String vid) {
		mWID = wid;
		mVID = vid;
		mType = 1;
		mNum = 1;
		mTitle = "";
		mPStat = PSTAT_PAY;
		mDate = "";
		mFlag = 0;
		mDDayFree = 0;
		mDDayCFree = 0;
		mBookmark = BOOKMARK_NONE;

		mScore = "0.0";
		mIsRead = false;
		mGenre = "";
		mIsVoted = false;
		mComments = 0;

		mItemCover = null;

		mADID = null;
		mADAction = null;
		mADImage = null;

		mWebADID = null;
		mWebADAddress = null;

		mIdxPage = 0;
		mItemPages = new ArrayList<ItemImage>();
	}

	/**
	 * Rounds half up for non-negative scores, so "3.5" gives 4 and "3.4" gives 3. A score that is
	 * not a number throws NumberFormatException.
	 */
	public int getScore() {
		float _value = Float.parseFloat(mScore);
		return (int)(float)(_value + 0.5);
	}

	/**
	 * A null item is not stored but is still logged, and the current page count is returned either
	 * way.
	 */
	public int addPage(ItemImage item) {
		if (item != null)
			mItemPages.add(item);

		int _pages = mItemPages.size();
		AppLog.i(TAG, "addPage(" + (item != null ? item.mUrl : null) + ") return " + _pages);
		return _pages;
	}

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public ItemImage getPage(int idx) {
		ItemImage _image = null;

		int _count = mItemPages.size();
		if (idx >= 0 && idx < _count) {
			_image = mItemPages.get(idx);
		}

		return _image;
	}

	public ArrayList<ItemImage> getPageList() {
		return mItemPages;
	}

	public int getPageCount() {
		return mItemPages.size();
	}

	/**
	 * Always returns 0 after clearing, and leaves mIdxPage unchanged.
	 */
	public int clearPage() {
		mItemPages.clear();
		int _pages = mItemPages.size();
		AppLog.i(TAG, "clearPage() return " + _pages);
		return _pages;
	}

	/**
	 * There is no range check, so the index can point outside the page list.
	 */
	public void setPageIndex(int idx) {
		mIdxPage = idx;
	}

	public int getPageIndex() {
		return mIdxPage;
	}

	public boolean checkIsFirstPage() {
		return (mIdxPage == 0) ? true : false;
	}

	/**
	 * True only when the index is on the final page, so with 10 pages it needs index 9.
	 */
	public boolean checkIsLastPage() {
		int _pages = mItemPages.size();
		return (_pages == mIdxPage+1) ? true : false;
	}
}
