/*
 * Binds a list of works to archive rows showing a cover, a title, a painter and writer line, and a
 * delete button whose visibility follows edit mode. Covers come from local files when present and
 * from a default image otherwise. startWorkLoader runs an AsyncWorkLoader over the same list, and
 * each finished item calls notifyDataSetChanged so rows rebind and pick up stored covers. The row
 * tap in normal mode and the delete tap in edit mode both report the row position through
 * onActionSelected, so the listener must use the edit mode to tell them apart.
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
import com.sellador.godaesang.data.downloader.AsyncWorkLoader;
import com.sellador.godaesang.data.item.ItemWork;

import java.util.ArrayList;

public class AdapterListAlarm extends ArrayAdapter<ItemWork> {
	private final static String TAG = AdapterListAlarm.class.getSimpleName();

	private LayoutInflater mInflater;
	private Resources mResource;

	private FileFactory mFileFactory;
	private ImageFactory mImageFactory;
	private boolean mEditMode;
	
	private ArrayList<ItemWork> mWorks;
	private AsyncWorkLoader mWorkLoader;

	private OnActionListener mOnActionListener;

	public AdapterListAlarm(Context context, ArrayList<ItemWork> objects) {
		super(context, 0, objects);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = context.getResources();
		mFileFactory = FileFactory.getInstance();
		mImageFactory = ImageFactory.getInstance();
		mEditMode = false;

		mWorks = objects;
		mWorkLoader = null;

		mOnActionListener = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout _itemView;
		// Rows are recycled through convertView, so every view state below is set on each bind
		// rather than assumed from inflation.
		if (convertView == null) {
			_itemView = (RelativeLayout) mInflater.inflate(R.layout.item_archive, null);

		} else {
			_itemView = (RelativeLayout) convertView;
		}

		ItemWork _work = getItem(position);

		// View Work Cover
		ImageView _viewCover = (ImageView) _itemView.findViewById(R.id.img_archive_cover);
		String _fileName = _work.mItemCover.getFileName();
		String _filePath = mFileFactory.getFilePath(_work.mWID, _fileName);
		if (mFileFactory.isFile(_work.mWID, _fileName)) {
			Drawable _drawable = mImageFactory.loadDrawable(_filePath);
			_viewCover.setImageDrawable(_drawable);
		} else {
			_viewCover.setImageResource(R.drawable.img_cover);
		}

		// View Work Title
		TextView _viewTitle = (TextView) _itemView.findViewById(R.id.txt_archive_title);
		_viewTitle.setText(_work.getTitle());

		// View Work Painter
		TextView _viewPainter = (TextView) _itemView.findViewById(R.id.txt_archive_painter);
		// The work_painter string is formatted with two arguments, painter first and writer
		// second.
		_viewPainter.setText(mResource.getString(R.string.work_painter, _work.getPainter(), _work.getWriter()));

		// View Work Status
		TextView _viewStatus = (TextView) _itemView.findViewById(R.id.txt_archive_status);
		if(_work.mFinished)
			_viewStatus.setText(mResource.getString(R.string.work_finish_true, _work.mVolumeCount));
		else
			_viewStatus.setText(mResource.getString(R.string.work_finish_false, _work.mVolumeCount));
		
		_viewStatus.setVisibility(View.INVISIBLE);

		// View Work Delete Button
		ImageButton _viewDelete = (ImageButton) _itemView.findViewById(R.id.btn_archive_delete);
		if (mEditMode == false) {
			_viewDelete.setVisibility(View.INVISIBLE);
			// The position is kept in the tag and read back at click time from the view the
			// listener is attached to.
			_itemView.setTag(position);
			_itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int _position = (Integer)v.getTag();
					if (mOnActionListener != null) {
						mOnActionListener.onActionSelected(_position);
					}
				}
			});
		} else {
			_viewDelete.setVisibility(View.VISIBLE);
			// A recycled row drops the whole-row listener it got in normal mode.
			_itemView.setOnClickListener(null);
			// In edit mode only the delete button reacts; its tag carries the position passed to
			// onActionSelected.
			_viewDelete.setTag(position);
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
	 * Rebinds the list only when the mode actually changes, so repeated calls with the same value
	 * cost nothing.
	 */
	public void setModeEdit(boolean on) {
		if (on != mEditMode) {
			mEditMode = on;
			notifyDataSetChanged();
		}
	}

	public void startWorkLoader() {
		AppLog.i(TAG, "startWorkLoader()");
		System.gc();
		// A running loader is cancelled before the new one starts over mWorks, the same list the
		// adapter displays.
		if (mWorkLoader != null && !mWorkLoader.isCancelled()) {
			mWorkLoader.cancel(true);
		}
		mWorkLoader = new AsyncWorkLoader(mWorks, mOnLoaderListener);
		mWorkLoader.execute((Void[]) null);
	}

	public void stopWorkLoader() {
		AppLog.i(TAG, "stopWorkLoader()");
		if (mWorkLoader != null) {
			mWorkLoader.cancel(true);
			mWorkLoader = null;
		}
	}

	/**
	 * The work ID is not used; any finished work triggers a full rebind.
	 */
	private void _onLoadDone(int wid) {
		notifyDataSetChanged();
	}

	/**
	 * Unlike the banner adapter, completion only releases the loader and sends no callback.
	 */
	private void _onLoadComplete() {
		if (mWorkLoader != null) {
			mWorkLoader.cancel(true);
			mWorkLoader = null;
		}
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}

	public interface OnActionListener {
		public abstract void onActionSelected(int position);
	}

	private final AsyncWorkLoader.OnLoadListener mOnLoaderListener = new AsyncWorkLoader.OnLoadListener() {

		@Override
		public void onLoadDone(int wid) {
			_onLoadDone(wid);
		}

		@Override
		public void onLoadComplete() {
			_onLoadComplete();
		}
	};

}
