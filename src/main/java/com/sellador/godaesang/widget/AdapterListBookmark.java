/*
 * Binds bookmarked volumes to archive rows in reverse list order, so the last volume in the list
 * appears at the top. Each row sizes its cover to the volume dimensions, loads the cover from the
 * file stored under the work and volume IDs or falls back to a default, and shows the title plus a
 * painter and writer line. startVolumeLoader runs an AsyncVolumeLoader over the same list, and
 * each finished volume triggers notifyDataSetChanged. Taps report the volume's list index, not the
 * row position, to onActionSelected.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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

public class AdapterListBookmark extends ArrayAdapter<ItemVolume> {
	private final static String TAG = AdapterListBookmark.class.getSimpleName();

	private LayoutInflater mInflater;
	private Resources mResource;

	private FileFactory mFileFactory;
	private ImageFactory mImageFactory;
	private boolean mEditMode;
	
	private ArrayList<ItemVolume> mVolumes;
	private AsyncVolumeLoader mVolumeLoader;

	private OnActionListener mOnActionListener;

	public AdapterListBookmark(Context context, ArrayList<ItemVolume> objects) {
		super(context, 0, objects);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = context.getResources();
		mFileFactory = FileFactory.getInstance();
		mImageFactory = ImageFactory.getInstance();
		mEditMode = false;

		mVolumes = objects;
		mVolumeLoader = null;

		mOnActionListener = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout _itemView;
		if (convertView == null) {
			_itemView = (RelativeLayout) mInflater.inflate(R.layout.item_archive, null);

		} else {
			_itemView = (RelativeLayout) convertView;
		}

		// Newest bookmark first: list positions map to the volumes in reverse order
		int _index = mVolumes.size() - 1 - position;
		// Example: with 5 volumes, row 0 shows index 4 and row 4 shows index 0; this index, not
		// position, is what the tags carry.
		ItemVolume _volume = getItem(_index);
		ImageView _viewCover = (ImageView)_itemView.findViewById(R.id.img_archive_cover);
		// The shared row layout is resized to the volume dimensions on every bind, overriding
		// whatever size the layout or a recycled row had.
		ViewGroup.LayoutParams _lp = _viewCover.getLayoutParams();
		_lp.width = mResource.getDimensionPixelSize(R.dimen.volume_w);
		_lp.height = mResource.getDimensionPixelSize(R.dimen.volume_h);
		_viewCover.setLayoutParams(_lp);
        
		String _fileName = _volume.mItemCover.getFileName();
		// Covers are looked up per work and volume ID, and the file path is built only once the
		// file is known to exist.
		if (mFileFactory.isFile(_volume.mWID, _volume.mVID, _fileName)) {
			String _filePath = mFileFactory.getFilePath(_volume.mWID, _volume.mVID, _fileName);
			Drawable _drawable = mImageFactory.loadDrawable(_filePath);
			_viewCover.setImageDrawable(_drawable);
		} else {
			_viewCover.setImageResource(R.drawable.img_cover);
		}
		
		// View Volume Title
		TextView _viewTitle = (TextView)_itemView.findViewById(R.id.txt_archive_title);
		_viewTitle.setText(_volume.mTitle);
		
		// View Volume Painter
		TextView _viewPainter = (TextView)_itemView.findViewById(R.id.txt_archive_painter);
		_viewPainter.setText(mResource.getString(R.string.work_painter, _volume.mPainter, _volume.mWriter));
		// Visibility of the painter and status views is set on every bind, so a recycled row never
		// keeps another row's state.
		_viewPainter.setVisibility(View.VISIBLE);
		
		// View Work Status
		TextView _viewStatus = (TextView)_itemView.findViewById(R.id.txt_archive_status);
		_viewStatus.setVisibility(View.GONE);
		
		// View Work Delete Button
		ImageButton _viewDelete = (ImageButton) _itemView.findViewById(R.id.btn_archive_delete);
		// The row is clickable in both modes. In edit mode the delete button reports the same
		// index through the same callback, so the listener cannot tell the two taps apart by their
		// arguments.
		_itemView.setTag(_index);
		_itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int _position = (Integer)v.getTag();
				if (mOnActionListener != null) {
					mOnActionListener.onActionSelected(_position);
				}
			}
		});
		if (mEditMode == false) {
			_viewDelete.setVisibility(View.INVISIBLE);
		} else {
			_viewDelete.setVisibility(View.VISIBLE);
			_viewDelete.setTag(_index);
			_viewDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int _position = (Integer)v.getTag();
					if (mOnActionListener != null) {
						mOnActionListener.onActionSelected(_position);
					}
				}
			});
		}

		return _itemView;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Rebinds only when the mode changes.
	 */
	public void setModeEdit(boolean on) {
		if (on != mEditMode) {
			mEditMode = on;
			notifyDataSetChanged();
		}
	}

	public void startVolumeLoader() {
		AppLog.i(TAG, "startVolumeLoader()");
		System.gc();
		// Any running loader is cancelled before a new one starts over mVolumes.
		if (mVolumeLoader != null && !mVolumeLoader.isCancelled()) {
			mVolumeLoader.cancel(true);
		}
		mVolumeLoader = new AsyncVolumeLoader(mVolumes, mOnLoaderListener);
		mVolumeLoader.execute((Void[]) null);
	}

	public void stopVolumeLoader() {
		AppLog.i(TAG, "stopVolumeLoader()");
		if (mVolumeLoader != null) {
			mVolumeLoader.cancel(true);
			mVolumeLoader = null;
		}
	}

	/**
	 * The volume ID is ignored; every finished volume causes a full rebind.
	 */
	private void _onLoadDone(int vid) {
		notifyDataSetChanged();
	}

	/**
	 * Releases the loader reference; no listener is told that loading finished.
	 */
	private void _onLoadComplete() {
		if (mVolumeLoader != null) {
			mVolumeLoader.cancel(true);
			mVolumeLoader = null;
		}
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}

	public interface OnActionListener {
		public abstract void onActionSelected(int position);
	}

	private final AsyncVolumeLoader.OnLoadListener mOnLoaderListener = new AsyncVolumeLoader.OnLoadListener() {

		@Override
		public void onLoadDone(int vid) {
			_onLoadDone(vid);
		}

		@Override
		public void onLoadComplete() {
			_onLoadComplete();
		}
	};

}
