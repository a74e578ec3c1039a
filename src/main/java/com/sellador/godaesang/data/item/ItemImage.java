/*
 * Describes one page image by URL and optional extension and derives its local file name; the
 * constants hold fling distance and scale limits.
 */
package com.sellador.godaesang.data.item;

import java.io.Serializable;

public class ItemImage implements Serializable {

	private static final long serialVersionUID = -7194352578360574632L;

	public static final int PIXELS_FLING_GAP = 250;                 // 250px
	public static final float SCALE_FACTOR_MIN = 1.0f;
	public static final float SCALE_FACTOR_MID = 1.25f;
	public static final float SCALE_FACTOR_MAX = 1.5f;              // 원래 이미지 크기의 100~150%
	
	public String mUrl;
	public String mExt;
	
	private String mFileName;
	
	public ItemImage() {
		mUrl = "";
		mExt = null;
		mFileName = null;
	}
	
	/**
	 * Takes the text after the last "/" and appends "." plus mExt when set, e.g. "x/y/p01" with
	 * "jpg" gives "p01.jpg"; the result is cached, so later changes to mUrl or mExt are not
	 * reflected.
	 */
	public String getFileName() {
		if ( null == mFileName ) {
			String[] _split = mUrl.split("/");
			int _idx = _split.length - 1;
			if ( null == mExt ) {
				mFileName = _split[_idx];
			} else {
				mFileName = _split[_idx] + "." + mExt;
			}
		}
		
		return mFileName;
	}
}
