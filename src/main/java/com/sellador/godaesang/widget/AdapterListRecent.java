/*
 * Binds a list of ItemWork to archive rows in reverse order, so the last element of the list
 * appears in the top row. Each bind reads the cover from local storage when the file exists,
 * falling back to a bundled placeholder, and fills title and painter/writer text. startWorkLoader
 * runs an AsyncWorkLoader over the same list, and every onLoadDone callback redraws all rows. Row
 * clicks, and delete-button clicks in edit mode, hand the backing-list index to the registered
 * OnActionListener.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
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
import com.sellador.godaesang.data.downloader.AsyncWorkLoader;
import com.sellador.godaesang.data.item.ItemWork;

import java.util.ArrayList;

/**
 * Shows the works newest-last-first: row 0 is the last entry of the backing list. In edit mode
 * each row also shows a delete button.
 */
public class AdapterListRecent extends ArrayAdapter<ItemWork> {

	private static final String		TAG	= AdapterListRecent.class.getSimpleName();

	private LayoutInflater 				mInflater;
	private Resources 					mResource;
	private FileFactory 				mFileFactory;
	private ImageFactory 				mImageFactory;
	
	private boolean						mEditMode;
	
	/**
	 * This is the same list passed to super, so getItem, the size used for mirroring and the
	 * loader all read one list; callers must call notifyDataSetChanged after changing it.
	 */
	private ArrayList<ItemWork>			mWorks;
	
	private AsyncWorkLoader 							mWorkLoader;
	/**
	 * The listener is a single final instance, so every loader created by startWorkLoader reports
	 * to the same two callbacks.
	 */
	private final AsyncWorkLoader.OnLoadListener 		mOnLoaderListener = new AsyncWorkLoader.OnLoadListener() {
		
		@Override
		public void onLoadDone(int wid) {
			_onLoadDone(wid);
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
	
	public AdapterListRecent(Context context, ArrayList<ItemWork> objects) {
		// The resource id is 0 because getView inflates its own layout instead of relying on the
		// base class.
		super(context, 0, objects);
		
		mInflater 		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource 		= context.getResources();
		mFileFactory	= FileFactory.getInstance();
		mImageFactory	= ImageFactory.getInstance();
		
		mEditMode		= false;
		
		mWorks			= objects;
		
		mWorkLoader			= null;
		mOnActionListener	= null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RelativeLayout _itemView;
	
		// -------------------------------------------------------------------------
		// 처음 생성시 Layout, 아니면 View만 설정
		// -------------------------------------------------------------------------
		if(null == convertView) {
			_itemView = (RelativeLayout) mInflater.inflate(R.layout.item_archive, null);
		} else {
			_itemView = (RelativeLayout) convertView;
		}
		
		// -------------------------------------------------------------------------
		// Cover 
		// -------------------------------------------------------------------------
		final int _index = mWorks.size() - 1 - position;
		// The row position is mirrored into the list. With 5 works, position 0 reads index 4 and
		// position 4 reads index 0. The tags below store _index, so listeners receive a
		// backing-list index, not the row position.
		ItemWork _work = getItem(_index);
		
		ImageView _viewCover = (ImageView) _itemView.findViewById(R.id.img_archive_cover);
		{
			String _fileName = _work.mItemCover.getFileName();
			String _filePath = mFileFactory.getFilePath(_work.mWID, _fileName);
			
			// The file check runs on every bind, so a cover that appears on disk later shows up on
			// the next redraw, such as one triggered by onLoadDone.
			if(true == mFileFactory.isFile(_work.mWID, _fileName)) {
				Drawable _drawable = mImageFactory.loadDrawable(_filePath);
				_viewCover.setImageDrawable(_drawable);
			} else
				_viewCover.setImageResource(R.drawable.img_cover);
		}
		
		TextView _viewTitle = (TextView) _itemView.findViewById(R.id.txt_archive_title);
		{
			_viewTitle.setText(_work.getTitle());
		}
		
		TextView _viewPainter = (TextView) _itemView.findViewById(R.id.txt_archive_painter);
		{
			_viewPainter.setText(mResource.getString(R.string.work_painter, _work.getPainter(), _work.getWriter()));
		}
		
		TextView _viewStatus = (TextView) _itemView.findViewById(R.id.txt_archive_status);
		{
			if(_work.mFinished)
				_viewStatus.setText(mResource.getString(R.string.work_finish_true, _work.mVolumeCount));
			else
				_viewStatus.setText(mResource.getString(R.string.work_finish_false, _work.mVolumeCount));
		}
		// The status text is filled but kept hidden; INVISIBLE still reserves its space in the
		// RelativeLayout.
		_viewStatus.setVisibility(View.INVISIBLE);
		
		ImageButton _viewDelete = (ImageButton) _itemView.findViewById(R.id.btn_archive_delete);
		// The tag is rewritten on every bind because convertView may be a recycled row that still
		// carries another row's index.
		_itemView.setTag(_index);
		_itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int _position = (Integer) v.getTag();
				
				if(null != mOnActionListener)
					mOnActionListener.onActionSelected(_position);
			}
		});
		
		if(false == mEditMode) {
			// -------------------------------------------------------------------------
			// Normal Mode
			// -------------------------------------------------------------------------
			_viewDelete.setVisibility(View.INVISIBLE);
			
			
		} else {
			// -------------------------------------------------------------------------
			// Edit Mode
			// -------------------------------------------------------------------------
			_viewDelete.setVisibility(View.VISIBLE);
			
			// The delete button reports through the same onActionSelected callback as a row click
			// and passes only the index, so the listener cannot tell the two apart.
			_viewDelete.setTag(_index);
			_viewDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int _position = (Integer) v.getTag();
				
					if(null != mOnActionListener)
						mOnActionListener.onActionSelected(_position);
				}
			});
		}
		
		return _itemView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void setModeEdit(boolean on) {
		// The list is redrawn only when the mode actually changes, so repeated calls with the same
		// value do nothing.
		if(on != mEditMode) {
			mEditMode = on;
			notifyDataSetChanged();
		}
	}
	
	public void startWorkLoader() {
		AppLog.i(TAG, "startWorkLoader()");
		
		System.gc();
		// A previous loader is cancelled only if it is not already cancelled. The field then
		// points at the new loader, so stopWorkLoader and _onLoadComplete act on the newest one
		// only.
		if(null != mWorkLoader && false == mWorkLoader.isCancelled()) {
			mWorkLoader.cancel(true);
		}
		
		mWorkLoader = new AsyncWorkLoader(mWorks, mOnLoaderListener);
		mWorkLoader.execute((Void[]) null);
	}
	
	public void stopWorkLoader() {
		AppLog.i(TAG, "stopWorkLoader()");
		
		if(null != mWorkLoader) {
			mWorkLoader.cancel(true);
			mWorkLoader = null;
		}
	}
	
	private void _onLoadDone(final int wid) {
		// The wid is not needed because the whole list is redrawn, which rebinds every visible
		// cover.
		notifyDataSetChanged();
	}
	
	private void _onLoadComplete() {
		// After the loader finishes the whole list, the reference is cleared, so stopWorkLoader
		// becomes a no-op and the next startWorkLoader starts from a null field.
		if(null != mWorkLoader) {
			mWorkLoader.cancel(true);
			mWorkLoader = null;
		}
	}
	
	public void setOnActionListener(OnActionListener listener) {
		// Passing null stops click reporting, because both click handlers check for null.
		mOnActionListener = listener;
	}
	
}
