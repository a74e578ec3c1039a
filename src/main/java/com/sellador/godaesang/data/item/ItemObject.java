/*
 * Keeps one shared pair of bounded lists, recently opened works and bookmarked volumes, each
 * holding up to LIST_MAX entries. Adding ignores duplicates and, when the list is full, drops the
 * oldest entry first, so both lists run from oldest to newest.
 */
package com.sellador.godaesang.data.item;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemObject implements Serializable {

	private static final long serialVersionUID = 1189934692757627596L;
	
	private static ItemObject mInstance = null;
	public static ItemObject getInstance() {
		if ( null == mInstance ) { mInstance = new ItemObject(); }
		return mInstance;
	}
	
	private final int LIST_MAX = 30;
	private ArrayList<ItemWork> mItemWorks;
	private ArrayList<ItemVolume> mItemVolumes;

	private ItemObject() {
		mItemWorks = new ArrayList<ItemWork>();
		mItemVolumes = new ArrayList<ItemVolume>();
	}
	
	public int add(ItemWork work) {
		int _size;
		
		if ( null != work ) {
			_size = mItemWorks.size();
			for ( int i = 0; _size > i; i ++ ) {
				ItemWork _work = mItemWorks.get(i);
				// A work already present, matched by mWID, is neither added nor moved; its mWID
				// must be non-null for equals.
				if ( work.mWID.equals(_work.mWID) ) { return _size; }
			}
			
			// At 30 entries the head is removed before appending, so the size stays 30.
			if ( LIST_MAX == _size ) { mItemWorks.remove(0); }
			mItemWorks.add(work);
			
			_size = mItemWorks.size();
		} else {
			_size = mItemWorks.size();
		}
		
		return _size;
	}
	
	public int add(ItemVolume volume) {
		int _size;
		
		if ( null != volume ) {
			_size = mItemVolumes.size();
			for ( int i = 0; _size > i; i ++ ) {
				ItemVolume _volume = mItemVolumes.get(i);
				// Volumes match only when both work id and volume id are equal.
				if ( volume.mWID.equals(_volume.mWID) && volume.mVID.equals(_volume.mVID) ) { return _size; }
			}
			
			if ( LIST_MAX == _size ) { mItemVolumes.remove(0); }
			mItemVolumes.add(volume);
			
			_size = mItemVolumes.size();
		} else {
			_size = mItemVolumes.size();
		}
		
		return _size;
	}
	
	public ArrayList<ItemWork> getRecents() { return mItemWorks; }
	public int sizeRecents() { return mItemWorks.size(); }
	public void clearRecents() { mItemWorks.clear(); }
	
	public ArrayList<ItemVolume> getBookmarks() { return mItemVolumes; }
	public int sizeBookmarks() { return mItemVolumes.size(); }
	public void clearBookmarks() { mItemVolumes.clear(); }
}
