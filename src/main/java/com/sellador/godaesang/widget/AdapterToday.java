/*
 * Binds a list of ItemWork entries to item_today rows, each showing a cover image and a shortened
 * title, and reports row taps through OnActionListener. A cover is read from FileFactory's file
 * for the work when that file exists, and a bundled placeholder is shown otherwise.
 * startWorkLoader runs an AsyncWorkLoader over the same list, and each onLoadDone makes the
 * adapter redraw its rows so covers written to disk since then appear. stopWorkLoader or the
 * loader's own completion cancels the loader and clears the reference, so the adapter holds at
 * most one loader at a time.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;
import com.sellador.godaesang.data.downloader.AsyncWorkLoader;
import com.sellador.godaesang.data.item.ItemWork;

import java.util.ArrayList;

public class AdapterToday extends ArrayAdapter<ItemWork> {
	private static final String TAG = AdapterToday.class.getSimpleName();
	private Context context;
	private ArrayList<ItemWork> mItemTodays;
	private LayoutInflater mInflater;
	private Resources mResource;
	private AsyncWorkLoader mWorkLoader;
	private FileFactory mFileFactory;
	private ImageFactory mImageFactory;
	private OnActionListener mOnActionListener;
	/**
	 * Forwards loader callbacks to the adapter's private handlers; because the field is final,
	 * every loader that startWorkLoader creates gets this same listener object.
	 */
	private final AsyncWorkLoader.OnLoadListener mOnLoaderListener = new AsyncWorkLoader.OnLoadListener() {
		public void onLoadDone(int wid) {
			_onLoadDone(wid);
		}
		public void onLoadComplete() {
			_onLoadComplete();
		}
	};

	public interface OnActionListener {
		public void onActionSelected(int position);		// item touch
	}

	/**
	 * The caller's list is kept both in the superclass and in mItemTodays, so getView and the
	 * loader read the same entries the caller passed in.
	 */
	public AdapterToday(Context context, ArrayList<ItemWork> items) {
		super(context, 0, items);

		this.context = context;
		mItemTodays = items;

		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = context.getResources();

		mFileFactory = FileFactory.getInstance();
		mImageFactory = ImageFactory.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout _itemView;
		// A recycled row is reused when the list supplies one; a fresh row is inflated without a
		// parent.
		if (convertView == null) {
			_itemView = (LinearLayout)mInflater.inflate(R.layout.item_today, null);
		} else {
			_itemView = (LinearLayout)convertView;
		}

		final ItemWork _work = mItemTodays.get(position);
		try {
			ImageView _viewCover = (ImageView)_itemView.findViewById(R.id.img_work_cover);
			{
				String _fileName = _work.mItemCover.getFileName();
				String _filePath = mFileFactory.getFilePath(_work.mWID, _fileName);
				// A cover counts as ready only when its file exists; until the loader writes it,
				// the placeholder is shown, and the next notifyDataSetChanged swaps the real cover
				// in.
				if (mFileFactory.isFile(_work.mWID, _fileName)) {
					Drawable _drawable = mImageFactory.loadDrawable(_filePath);
					_viewCover.setImageDrawable(_drawable);
				} else {
					_viewCover.setImageResource(R.drawable.img_cover);
				}
			}

			TextView _viewTitle = (TextView)_itemView.findViewById(R.id.txt_work_title);
			// Titles of six characters or fewer are shown whole; longer ones are cut to the first
			// six, so "ABCDEFGH" shows as "ABCDEF".
			if (_work.getTitle().isEmpty() || (6 >= _work.getTitle().length()))
				_viewTitle.setText(_work.getTitle());
			else
				_viewTitle.setText(_work.getTitle().subSequence(0, 6));

			_itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int _position = (Integer) v.getTag();
					if (mOnActionListener != null)
						mOnActionListener.onActionSelected(_position);
				}
			});
			// The tag carries the row's position and is read back in onClick, so a recycled row
			// reports the position it was last bound to.
			_itemView.setTag(position);
		} catch (Exception e) {
			// Any failure while binding is only printed; the row is still returned, possibly
			// showing what it held from its previous binding.
			e.printStackTrace();
		}

		return _itemView;
	}

	public void startWorkLoader() {
		System.gc();

		// A running loader is told to stop before its reference is replaced by the new one.
		if (mWorkLoader != null && !mWorkLoader.isCancelled())
			mWorkLoader.cancel(true);

		mWorkLoader = new AsyncWorkLoader(mItemTodays, mOnLoaderListener);
		mWorkLoader.execute((Void[]) null);
	}
	public void stopWorkLoader() {
		AppLog.i(TAG, "stopWorkLoader()");

		if (mWorkLoader != null) {
			mWorkLoader.cancel(true);
			mWorkLoader  = null;
		}
	}
	/**
	 * Runs once per loaded work id; the id is not used and the whole list is redrawn.
	 */
	private void _onLoadDone(int wid) {
		notifyDataSetChanged();
	}
	/**
	 * Clears the finished loader, so a later stopWorkLoader has nothing to cancel and
	 * startWorkLoader starts fresh.
	 */
	private void _onLoadComplete() {
		if (mWorkLoader != null) {
			mWorkLoader.cancel(true);
			mWorkLoader = null;
		}
	}

	public void setOnActionListener (OnActionListener listener) {
		mOnActionListener = listener;
	}
}
