/*
 * Binds ItemVolume entries to rows in list order. Each row shows the volume cover from local
 * storage or a small placeholder, a flag icon, title, date, and a price line chosen from the read
 * state and two day counters. startVolumeLoader runs an AsyncVolumeLoader over the same list; each
 * onLoadDone redraws all rows, and onLoadComplete drops the loader. Row clicks pass the row
 * position to the registered OnActionListener.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;
import com.sellador.godaesang.data.downloader.AsyncVolumeLoader;
import com.sellador.godaesang.data.item.ItemVolume;

import java.util.ArrayList;

public class AdapterListVolume extends ArrayAdapter<ItemVolume> {

	private static final String		TAG	= AdapterListVolume.class.getSimpleName();

	private LayoutInflater 				mInflater;
	private Resources 					mResource;
	private FileFactory 				mFileFactory;
	private ImageFactory 				mImageFactory;
	
	/**
	 * This is the same list given to super, so the loader and getItem see one list.
	 */
	private ArrayList<ItemVolume>		mVolumes;
	
	private AsyncVolumeLoader 							mVolumeLoader;
	/**
	 * The listener is one final instance shared by every loader that startVolumeLoader creates.
	 */
	private final AsyncVolumeLoader.OnLoadListener 		mOnLoaderListener = new AsyncVolumeLoader.OnLoadListener() {
		
		@Override
		public void onLoadDone(int vid) {
			_onLoadDone(vid);
		}

		@Override
		public void onLoadComplete() {
			_onLoadComplete();
		}
		
	};
	
	private OnActionListener						mOnActionListener;
	public static interface OnActionListener {
		public void onActionSelected(int position);
	}
	
	public AdapterListVolume(Context context, ArrayList<ItemVolume> objects) {
		// The resource id is 0 because getView inflates item_volume itself.
		super(context, 0, objects);
		
		mInflater 		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource 		= context.getResources();
		mFileFactory	= FileFactory.getInstance();
		mImageFactory	= ImageFactory.getInstance();
		
		mVolumes		= objects;
		
		mVolumeLoader		= null;
		mOnActionListener	= null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RelativeLayout _itemView;
		
		// -------------------------------------------------------------------------
		// 처음 생성시 Layout, 아니면 View만 설정
		// -------------------------------------------------------------------------
		if(null == convertView) {
			_itemView = (RelativeLayout) mInflater.inflate(R.layout.item_volume, null);
		} else {
			_itemView = (RelativeLayout) convertView;
		}
		
		// -------------------------------------------------------------------------
		// Cover 
		// -------------------------------------------------------------------------
		ItemVolume _volume = getItem(position);
		
		ImageView _viewCover = (ImageView) _itemView.findViewById(R.id.img_volume_cover);
		{
			String _fileName = _volume.mItemCover.getFileName();
			// The cover path is keyed by both work id and volume id. A missing file falls back to
			// img_cover_s, and a later redraw shows the file once it exists.
			if(true == mFileFactory.isFile(_volume.mWID, _volume.mVID, _fileName)) {
				String _filePath = mFileFactory.getFilePath(_volume.mWID, _volume.mVID, _fileName);
				Drawable _drawable = mImageFactory.loadDrawable(_filePath);
				_viewCover.setImageDrawable(_drawable);
			} else
				_viewCover.setImageResource(R.drawable.img_cover_s);
		}

		ImageView _viewFlag = (ImageView) _itemView.findViewById(R.id.img_volume_flag);
		{
			// Flag values 1 and 2 both show ic_flag_up. Any other value uses GONE, which removes
			// the icon and its space from the layout.
			if(1 == _volume.mFlag) {
				_viewFlag.setImageResource(R.drawable.ic_flag_up);
				_viewFlag.setVisibility(View.VISIBLE);
			} else if(2 == _volume.mFlag) {
				_viewFlag.setImageResource(R.drawable.ic_flag_up);
				_viewFlag.setVisibility(View.VISIBLE);
			} else {
				_viewFlag.setVisibility(View.GONE);
			}
		}
		
		TextView _viewTitle = (TextView) _itemView.findViewById(R.id.txt_volume_title);
		{
			_viewTitle.setText(_volume.mTitle);
		}

		TextView _viewUpdate = (TextView) _itemView.findViewById(R.id.txt_volume_update);
		{
			_viewUpdate.setText(_volume.mDate);
		}
		
		TextView _viewGold = (TextView) _itemView.findViewById(R.id.txt_volume_gold);
		TextView _viewDDay = (TextView) _itemView.findViewById(R.id.txt_volume_dday);
		TextView _viewOption = (TextView) _itemView.findViewById(R.id.txt_volume_option);
		{
			// Price line, traced through the branches: a read volume always shows gold 0, 0 days
			// and the free option. Otherwise gold shows mGold. If mDDayFree ≤ 0, it shows 0 days
			// and free. Otherwise, if mDDayCFree ≤ 0, it shows mDDayFree days and the ad option.
			// Otherwise it shows mDDayCFree days and the gold option. Example: mDDayFree=3,
			// mDDayCFree=0 gives "3" days with the ad text.
			if(true == _volume.mIsRead) {
				_viewGold.setText("0");
				_viewDDay.setText(mResource.getString(R.string.detail_volume_dday, "0"));
				_viewOption.setText(R.string.detail_volume_pay_free);
			} else {
				// The empty-string concatenation turns the number into text; passing a bare int to
				// setText would be treated as a resource id.
				_viewGold.setText("" + _volume.mGold);
				if(0 >= _volume.mDDayFree) {
					_viewDDay.setText(mResource.getString(R.string.detail_volume_dday, "0"));
					_viewOption.setText(R.string.detail_volume_pay_free);
				} else if(0 >= _volume.mDDayCFree) {
					_viewDDay.setText(mResource.getString(R.string.detail_volume_dday, _volume.mDDayFree + ""));
					_viewOption.setText(R.string.detail_volume_pay_ad);
				} else {
					_viewDDay.setText(mResource.getString(R.string.detail_volume_dday, _volume.mDDayCFree + ""));
					_viewOption.setText(R.string.detail_volume_pay_gold);
				}
			}
		}
		
		// -------------------------------------------------------------------------
		// Set Listener(By Position)
		// -------------------------------------------------------------------------
		_itemView.setTag(position);
		// The listener is attached on every bind, and the handler reads the index from the view's
		// tag at click time, so a recycled row reports its current position.
		_itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int _position = (Integer) v.getTag();
				
				if(null != mOnActionListener)
					mOnActionListener.onActionSelected(_position);
			}
		});
		
		return _itemView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void startVolumeLoader() {
		AppLog.i(TAG, "startVolumeLoader()");
		
		System.gc();
		// A previous loader is cancelled only if it is not already cancelled, and the field is
		// then replaced by the new loader.
		if(null != mVolumeLoader && false == mVolumeLoader.isCancelled()) {
			mVolumeLoader.cancel(true);
		}
		
		mVolumeLoader = new AsyncVolumeLoader(mVolumes, mOnLoaderListener);
		mVolumeLoader.execute((Void[]) null);
	}
	
	public void stopVolumeLoader() {
		AppLog.i(TAG, "stopVolumeLoader()");
		
		if(null != mVolumeLoader) {
			mVolumeLoader.cancel(true);
			mVolumeLoader = null;
		}
	}
	
	private void _onLoadDone(final int vid) {
		// Any finished volume triggers a full redraw, so the vid itself is not needed.
		notifyDataSetChanged();
	}
	
	private void _onLoadComplete() {
		// After the loader finishes, the reference is cleared, so stopVolumeLoader does nothing
		// and the next start begins from a null field.
		if(null != mVolumeLoader) {
			mVolumeLoader.cancel(true);
			mVolumeLoader = null;
		}
	}

	public void setOnActionListener(OnActionListener listener) {
		// Null disables click reporting, since the click handler checks for it.
		mOnActionListener = listener;
	}
	
}
