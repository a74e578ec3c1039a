/*
 * Supplies a pager with one page per banner work, each showing a stored cover image or a default
 * picture, plus the work title. startWorkLoader runs an AsyncWorkLoader over the same banner list,
 * and each finished item calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, every page is then rebuilt, so newly stored covers appear. When the loader
 * reports completion, the adapter drops it and calls onActionCompleted on the OnActionListener,
 * while a tap on a cover reports onActionSelected with the page position.
 */
package com.sellador.godaesang.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellador.godaesang.R;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;
import com.sellador.godaesang.data.downloader.AsyncWorkLoader;
import com.sellador.godaesang.data.item.ItemWork;

import java.util.ArrayList;

public class AdapterBanner extends PagerAdapter {
	public static String TAG = AdapterBanner.class.getSimpleName();

	/**
	 * Callbacks to the owner: onActionSelected carries the tapped page index, and
	 * onActionCompleted fires once the loader reports that it has finished.
	 */
	public interface OnActionListener {
		public abstract void onActionSelected(int position);

		public abstract void onActionCompleted();
	}

	private Activity activity;
	private ArrayList<ItemWork> mBanners;

	private OnActionListener mOnActionListener;
	private AsyncWorkLoader mWorkLoader;

	private FileFactory mFileFactory;
 	private ImageFactory mImageFactory;
 	
	public AdapterBanner(Activity activity, ArrayList<ItemWork> banners) {
		this.activity = activity;
		this.mBanners = banners;

		this.mOnActionListener = null;
		this.mWorkLoader = null;

		mFileFactory = FileFactory.getInstance();
		mImageFactory = ImageFactory.getInstance();
		
	}

	@Override
	public int getCount() {
		return mBanners.size();
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_banner, container, false);
		
		
		// The cover is read from local storage only when the file for this work ID and file name
		// already exists; otherwise the bundled banner picture is shown until a later reload
		// rebuilds the page.
		final ItemWork _work = getItem(position);
		ImageView _viewCover = (ImageView)view.findViewById(R.id.imgBanner);
        
		String _fileName = _work.mItemCover.getFileName();
		String _filePath = mFileFactory.getFilePath(_work.mWID, _fileName);
 		if (mFileFactory.isFile(_work.mWID, _fileName)) {
			Drawable _drawable = mImageFactory.loadDrawable(_filePath);
			_viewCover.setImageDrawable(_drawable);
		} else {
			_viewCover.setImageResource(R.drawable.img_banner_cover);
		}
 		
		TextView _viewTitle = (TextView)view.findViewById(R.id.txt_work_title);
		_viewTitle.setText(_work.getTitle());
            
		_viewCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnActionListener != null) {
					mOnActionListener.onActionSelected(position);
				}
			}
		});
		// Each new page overwrites the container tag, so the tag holds the ID of whichever work
		// was instantiated last.
		container.setTag(_work.getID());
		
		container.addView(view);
		return view;
	}

	public ItemWork getItem(int position) {
		return mBanners.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * Every page is built again on notifyDataSetChanged, so a cover stored after its page was
	 * built shows up.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void startWorkLoader() {
		System.gc();
		
		// A loader that is still running is cancelled first, so only one loader at a time delivers
		// refreshes to this adapter.
		if (mWorkLoader != null && !mWorkLoader.isCancelled()) {
			mWorkLoader.cancel(true);
		}
		mWorkLoader = new AsyncWorkLoader(mBanners, mOnLoaderListener);
		mWorkLoader.execute((Void[]) null);
	}

	public void stopWorkLoader() {
		if (mWorkLoader != null) {
			mWorkLoader.cancel(true);
			mWorkLoader = null;
		}
	}

	/**
	 * The work ID is ignored: any finished item refreshes every page.
	 */
	private void _onLoadDone(int wid) {
		notifyDataSetChanged();
	}

	/**
	 * Clears the loader reference so a later stopWorkLoader has nothing to cancel, then notifies
	 * the listener if one is set.
	 */
	private void _onLoadComplete() {
		if (mWorkLoader != null) {
			mWorkLoader.cancel(true);
			mWorkLoader = null;
		}

		if (mOnActionListener != null) {
			mOnActionListener.onActionCompleted();
		}
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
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
