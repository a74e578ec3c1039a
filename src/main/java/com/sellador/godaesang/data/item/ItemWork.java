/*
 * Holds one work's details, its volumes and its url ads, and stays serializable so it can be saved
 * in history.obj. A parser fills the details first, then adds volumes through addVolume, which
 * copies the work's type, writer, painter and genre onto each volume. A viewer moves through the
 * list by an index kept here, read back through getVolume and the previous and next helpers. Ads
 * are two lists that addAD keeps in step; setAD picks one entry at random for getADID and getADURL
 * to read.
 */
package com.sellador.godaesang.data.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * A work (작품) with its volumes and the url ads that unlock its ad volumes. Kept in
 * history.obj through ItemObject, so it stays Serializable.
 */
public class ItemWork implements Serializable {

	/**
	 * Kept fixed so works serialized into history.obj earlier still deserialize; changing it makes
	 * Java reject those saved objects with InvalidClassException.
	 */
	private static final long serialVersionUID = 3021496158826313371L;

	public String mWID;
	public ItemImage mItemCover;	// 표지
	/**
	 * Set only from outside; addVolume and clearVolume never touch it, so it can differ from
	 * getVolumeSize().
	 */
	public int mVolumeCount;
	public boolean mFinished;
	public int mFlag;				// 1 new, 2 update, 0 none

	private int mType;
	private int mTag;
	private int mSeq;
	private String mCatType;
	private String mTitle;
	private String mWriter;
	private String mPainter;
	private String mScore;
	private String mDate;
	private String mGenre;
	private String mWeekday;
	private String mStory;

	/**
	 * Index into mItemVolumes of the current volume. It is never checked against the list, so
	 * getVolume() returns null when it is out of range.
	 */
	private int mIdxVolume;
	private ArrayList<ItemVolume> mItemVolumes;

	// 광고 for UrlAD
	private ArrayList<String> mADIDs;
	/**
	 * Parallel to mADIDs: entry i of each list belongs to the same ad, which is why addAD and
	 * clearAD always change both lists together.
	 */
	private ArrayList<String> mADURLs;
	/**
	 * -1 means no ad is chosen. clearAD and a setAD on an empty list return it to -1, and the
	 * getters then return null.
	 */
	private int mIdxAD;

	public ItemWork(String wid, String scflag) {
		this(wid, _parseType(scflag));
	}

	public ItemWork(String wid, int type) {
		mWID = wid;
		mType = type;
		mItemCover = null;
		mVolumeCount = 0;
		mFinished = false;
		mFlag = 0;
		mTitle = "";
		mWriter = "";
		mPainter = "";
		mScore = "0.0";
		mDate = "";
		mGenre = "";
		mWeekday = "";
		mStory = "";
		mIdxVolume = 0;
		mItemVolumes = new ArrayList<ItemVolume>();
		mADIDs = new ArrayList<String>();
		mADURLs = new ArrayList<String>();
		// No ad is chosen until setAD runs.
		mIdxAD = -1;
	}

	/** "2" is a cartoon, "1" or anything not numeric a webtoon */
	private static int _parseType(String scflag) {
		try {
			// trim accepts padding such as " 2 ". A null flag throws inside the try and so also
			// gives 1, and any other integer, such as "3", is returned as it is.
			return Integer.parseInt(scflag.trim());
		} catch (Exception e) {
			return 1;
		}
	}

	public String getID() { return mWID; }
	public int getType() { return mType; }
	public String getTitle() { return mTitle; }
	public String getWriter() { return mWriter; }
	public String getPainter() { return mPainter; }
	public String getGenre() { return mGenre; }
	public String getWeekday() { return mWeekday; }
	public String getDate() { return mDate; }
	public String getStory() { return mStory; }
	public String getScore() { return mScore; }
	public ItemImage getCover() { return mItemCover; }

	/**
	 * Stars 0 to 5, rounded half up as ItemVolume.getScore() does: "4.5" gives 5, "3.4" gives 3.
	 * A score that is not a number gives 0.
	 */
	public int getScoreInt() {
		int _score;
		try {
			// Adding 0.5 before the truncating int cast rounds half up: "3.5" gives 4.0 and then
			// 4, while "3.4" gives 3.9 and then 3.
			_score = (int)(Float.parseFloat(mScore) + 0.5f);
		} catch (Exception e) {
			_score = 0;
		}
		// Clamps to the star range: "7" gives 7 and then 5, and "-3" gives -2 and then 0.
		return Math.max(0, Math.min(5, _score));
	}

	public void setTag(int tag) { mTag = tag; }
	public void setTitle(String title) { mTitle = title; }
	public void setAuthor(String writer, String painter) {
		mWriter = writer;
		mPainter = painter;
	}
	public void setScore(String score) { mScore = score; }
	public void setDate(String date) { mDate = date; }
	public void setGenre(String genre) { mGenre = genre; }
	public void setWeekday(String weekday) { mWeekday = weekday; }
	public void setStory(String story) { mStory = story; }
	public void setCover(ItemImage cover) { mItemCover = cover; }
	public void setSeq(int seq) { mSeq = seq; }
	public void setCatType(String type) { mCatType = type; }

	public void clearVolume() {
		mItemVolumes.clear();
		// The index is reset along with the list, or it would point past an empty list.
		mIdxVolume = 0;
	}

	/**
	 * The volume takes the work's type, writer, painter and genre, which the parser sets on the
	 * work before its volumes.
	 */
	public void addVolume(ItemVolume volume) {
		// The values are copied when the volume is added, so setting the author or genre
		// afterwards does not reach volumes already in the list.
		volume.mType = mType;
		volume.mWriter = mWriter;
		volume.mPainter = mPainter;
		volume.mGenre = mGenre;
		mItemVolumes.add(volume);
	}

	/**
	 * Returns the live list.
	 */
	public ArrayList<ItemVolume> getVolumeList() { return mItemVolumes; }
	public int getVolumeSize() { return mItemVolumes.size(); }

	/** The current volume, set by setVolumeIndex */
	public ItemVolume getVolume() { return getVolume(mIdxVolume); }

	/** Null for an index outside the list */
	public ItemVolume getVolume(int idx) {
		if (idx >= 0 && idx < mItemVolumes.size()) {
			return mItemVolumes.get(idx);
		}
		return null;
	}

	public void setVolumeIndex(int idx) { mIdxVolume = idx; }
	public int getVolumeIndex() { return mIdxVolume; }

	/** -1 on the first volume */
	public int getVolumeIndexPrev() {
		return (mIdxVolume > 0) ? mIdxVolume - 1 : -1;
	}

	/** -1 on the last volume */
	public int getVolumeIndexNext() {
		// With 7 volumes and index 6, the test 7 < 7 fails and -1 is returned; index 5 gives 6.
		return (mIdxVolume + 1 < mItemVolumes.size()) ? mIdxVolume + 1 : -1;
	}

	public void clearAD() {
		mADIDs.clear();
		mADURLs.clear();
		mIdxAD = -1;
	}

	public void addAD(String adId, String link) {
		mADIDs.add(adId);
		mADURLs.add(link);
	}

	/**
	 * Picks one of the url ads for getADID() and getADURL(). False when the work has none.
	 */
	public boolean setAD() {
		if (mADIDs.isEmpty()) {
			mIdxAD = -1;
			return false;
		}
		// A new Random is made on each call, so repeated calls choose independently and may pick
		// different ads. getADID and getADURL read the same index, so they always return a
		// matching pair.
		mIdxAD = new Random().nextInt(mADIDs.size());
		return true;
	}

	public String getADID() { return (mIdxAD < 0) ? null : mADIDs.get(mIdxAD); }
	public String getADURL() { return (mIdxAD < 0) ? null : mADURLs.get(mIdxAD); }
}
