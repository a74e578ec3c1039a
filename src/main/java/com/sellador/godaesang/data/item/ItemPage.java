/*
 * Supplies page bitmaps for one volume through a three-slot window of the previous, current and
 * next pages around the volume's page index. getBitmapCurr loads all three slots and must run
 * first; getBitmapNext and getBitmapPrev then shift the window by one, load only the newly exposed
 * page and move the volume's page index. Images are read from the path built from the work id,
 * volume id and page file name.
 */
package com.sellador.godaesang.data.item;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.sellador.godaesang.App;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;

public class ItemPage {

	private final int IDX_IMG_PREV = 0;
	private final int IDX_IMG_CURR = 1;
	private final int IDX_IMG_NEXT = 2;
	
	private ItemVolume mItemVolume;
	private int mWidth;
	
	public ItemPage(ItemVolume item) {
		mItemVolume = item;
		// Captured once; scaled loads keep using this width.
		mWidth = App.getDisplayWidth();
		
		mBitmap = new Bitmap[3];
		mBitmap[IDX_IMG_PREV] = null;
		mBitmap[IDX_IMG_CURR] = null;
		mBitmap[IDX_IMG_NEXT] = null;
		
		mFileFactory = FileFactory.getInstance();
		mImageFactory = ImageFactory.getInstance();
	}
	
	public ItemVolume getItemVolume() { return mItemVolume; }
	
	public Bitmap getBitmap(int idx) {
		return _getBitmap(mItemVolume.mType, idx);
	}
	
	public Drawable getDrawable(int idx) {
		return _getDrawable(mItemVolume.mType, idx);
	}

	// 이미지 세트 가저와서 현재 페이지 표시
	private Bitmap[] mBitmap;
	private FileFactory mFileFactory;
	private ImageFactory mImageFactory;
	
	public Bitmap getBitmapCurr() {
		int _idx_page = mItemVolume.getPageIndex();
		mBitmap[IDX_IMG_PREV] = _getBitmap(mItemVolume.mType, _idx_page - 1);
		mBitmap[IDX_IMG_CURR] = _getBitmap(mItemVolume.mType, _idx_page);
		mBitmap[IDX_IMG_NEXT] = _getBitmap(mItemVolume.mType, _idx_page + 1);
		return mBitmap[IDX_IMG_CURR];
	}

	public Bitmap getBitmapNext() {
		int _idx_page = mItemVolume.getPageIndex();
		_idx_page ++;
		// Shifting reuses loaded bitmaps, so each step decodes one file instead of three; e.g. at
		// page 4 the slots 3,4,5 become 4,5,6.
		mBitmap[IDX_IMG_PREV] = mBitmap[IDX_IMG_CURR];
		mBitmap[IDX_IMG_CURR] = mBitmap[IDX_IMG_NEXT];
		mBitmap[IDX_IMG_NEXT] = _getBitmap(mItemVolume.mType, _idx_page + 1);
		mItemVolume.setPageIndex(_idx_page);
		return mBitmap[IDX_IMG_CURR];
	}
	
	public Bitmap getBitmapPrev() {
		int _idx_page = mItemVolume.getPageIndex();
		_idx_page --;
		mBitmap[IDX_IMG_NEXT] = mBitmap[IDX_IMG_CURR];
		mBitmap[IDX_IMG_CURR] = mBitmap[IDX_IMG_PREV];
		mBitmap[IDX_IMG_PREV] = _getBitmap(mItemVolume.mType, _idx_page - 1);
		mItemVolume.setPageIndex(_idx_page);
		return mBitmap[IDX_IMG_CURR];
	}
	
	/**
	 * Returns a bitmap only for type 1 or the current page; type 1 loads without touching the
	 * window, a previous or next page is stored with null returned, and a page outside the window
	 * is ignored.
	 */
	public Bitmap updateBitmap(int idx) {
		int _idx_page = mItemVolume.getPageIndex();
		Bitmap _bitmap = null;
	
		if ( 1 == mItemVolume.mType ) { 
			_bitmap = _getBitmap(mItemVolume.mType, idx); 
		} else if ( idx == ( _idx_page - 1 ) ) { 
			mBitmap[IDX_IMG_PREV] = _getBitmap(mItemVolume.mType, idx);
		} else if ( idx == _idx_page ) { 
			mBitmap[IDX_IMG_CURR] = _getBitmap(mItemVolume.mType, idx);
			_bitmap = mBitmap[IDX_IMG_CURR];
		} else if ( idx == ( _idx_page + 1 ) ) { 
			mBitmap[IDX_IMG_NEXT] = _getBitmap(mItemVolume.mType, idx);
		}
		return _bitmap;
	}
	
	private Bitmap _getBitmap(int type, int idx) {
		String _wid = mItemVolume.mWID;
		String _vid = mItemVolume.mVID;
		
		Bitmap _bitmap = null;
		
		// A null page leaves the result, and so the slot, null.
		ItemImage _item = mItemVolume.getPage(idx);
		if ( null != _item ) {
			String _name = _item.getFileName();
			String _path = mFileFactory.getFilePath(_wid, _vid, _name);
			
			// 타입 1은 원본 크기, 그 외는 화면 너비에 맞춰 로드
			if ( 1 == type ) {
				_bitmap = mImageFactory.loadBitmap(_path);
			} else {
				_bitmap = mImageFactory.loadBitmap(_path, mWidth);
			}
		}
		
		return _bitmap;
	}
	
	private Drawable _getDrawable(int type, int idx) {
		String _wid = mItemVolume.mWID;
		String _vid = mItemVolume.mVID;
		
		Drawable _drawable = null;

		ItemImage _item = mItemVolume.getPage(idx);
		if ( null != _item ) {
			String _name = _item.getFileName();
			String _path = mFileFactory.getFilePath(_wid, _vid, _name);
			
			_drawable = mImageFactory.loadDrawable(_path);
		}
		
		return _drawable;
	}
}
