/*
 * Binds ItemWork entries in list order to rows that show the cover, a flag, title, completion
 * status with volume count, painter/writer text, a score label and five score icons. Binding runs
 * inside a try block, so an exception while filling a row is printed and the partly filled view is
 * still returned. startWorkLoader runs an AsyncWorkLoader over the shared list, and each
 * onLoadDone redraws every row so covers appear once their files exist. Row clicks pass the row
 * position to the OnActionListener.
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
import com.sellador.godaesang.data.downloader.AsyncWorkLoader;
import com.sellador.godaesang.data.item.ItemWork;

import java.util.ArrayList;

public class AdapterListWork extends ArrayAdapter<ItemWork> {
	
	private static final String TAG				= AdapterListWork.class.getSimpleName();
	/**
	 * These are the five star ImageView ids in display order; the loop below indexes them 0
	 * through 4, so the array needs exactly five entries.
	 */
	private final int[] RID_IMG_SCORE				= new int[] {
		R.id.img_work_score_01,
		R.id.img_work_score_02,
		R.id.img_work_score_03,
		R.id.img_work_score_04,
		R.id.img_work_score_05,
	};
	
	private LayoutInflater 					mInflater;
	
	private Resources 						mResource;
	private FileFactory 					mFileFactory;
	private ImageFactory 					mImageFactory;
	
	/**
	 * This is the same list handed to super; the loader and getItem share it.
	 */
	private ArrayList<ItemWork>				mWorks;
	
	private AsyncWorkLoader 							mWorkLoader;
	/**
	 * The listener is one final instance reused by every loader started from this adapter.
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
	
	private OnActionListener				mOnActionListener;
	public static interface OnActionListener {
		public void onActionSelected(int position);
	}
	
	public AdapterListWork(Context context, ArrayList<ItemWork> objects) {
		super(context, 0, objects);
		
		mInflater 		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mResource 		= context.getResources();
		mFileFactory	= FileFactory.getInstance();
		mImageFactory	= ImageFactory.getInstance();
		
		mWorks			= objects;

		mWorkLoader			= null;
		mOnActionListener	= null;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		RelativeLayout _itemView;
		
		// -------------------------------------------------------------------------
		// 처음 생성시 Layout, 아니면 View만 설정
		// -------------------------------------------------------------------------
		if(null == convertView) {
			_itemView = (RelativeLayout) mInflater.inflate(R.layout.item_work, null);
		} else {
			_itemView = (RelativeLayout) convertView;
		}
		
		// Any exception in the block below is printed and swallowed. The returned row may then
		// show stale content from a recycled view, and its click listener may be missing.
		try {
			// -------------------------------------------------------------------------
			// Cover 
			// -------------------------------------------------------------------------
			ItemWork _work = getItem(position);
			
			ImageView _viewCover = (ImageView) _itemView.findViewById(R.id.img_work_cover);
			{
				String _fileName = _work.mItemCover.getFileName();
				String _filePath = mFileFactory.getFilePath(_work.mWID, _fileName);
				
				// The file is checked on every bind. Until it exists, the bundled img_cover is
				// shown.
				if(true == mFileFactory.isFile(_work.mWID, _fileName)) {
					Drawable _drawable = mImageFactory.loadDrawable(_filePath);
					_viewCover.setImageDrawable(_drawable);
				} else
					_viewCover.setImageResource(R.drawable.img_cover);
			}
			
			ImageView _viewFlag = (ImageView) _itemView.findViewById(R.id.img_work_flag);
			{
				// Flags 1 and 2 both display ic_flag_up. Other values hide the icon with GONE,
				// which also frees its layout space.
				if(1 == _work.mFlag) {
					_viewFlag.setImageResource(R.drawable.ic_flag_up);
					_viewFlag.setVisibility(View.VISIBLE);
				} else if(2 == _work.mFlag) {
					_viewFlag.setImageResource(R.drawable.ic_flag_up);
					_viewFlag.setVisibility(View.VISIBLE);
				} else {
					_viewFlag.setVisibility(View.GONE);
				}
			}
			
			TextView _viewTitle = (TextView) _itemView.findViewById(R.id.txt_work_title);
			{
				_viewTitle.setText(_work.getTitle());
			}
			
			TextView _viewStatus = (TextView) _itemView.findViewById(R.id.txt_work_status);
			{
				if(true == _work.mFinished)
					_viewStatus.setText(mResource.getString(R.string.work_finish_true, _work.mVolumeCount));
				else
					_viewStatus.setText(mResource.getString(R.string.work_finish_false, _work.mVolumeCount));
			}
			
			TextView _viewPainter = (TextView) _itemView.findViewById(R.id.txt_work_painter);
			{
				_viewPainter.setText(mResource.getString(R.string.work_painter, _work.getPainter(), _work.getWriter()));
			}
			
			TextView _viewScore = (TextView) _itemView.findViewById(R.id.txt_work_score);
			{
				_viewScore.setText(mResource.getString(R.string.work_score, _work.getScore()));
			}
			
			// Star fill: the first _score icons are on and the rest off. With _score=3, indices
			// 0–2 are on and 3–4 off. A score of 0 or less leaves all five off, and anything over
			// 4 fills all five.
			int _score = _work.getScoreInt();
			for(int index = 0; index < 5; index ++) {
				ImageView _view = (ImageView) _itemView.findViewById(RID_IMG_SCORE[index]);
				
				if(_score > index)
					_view.setImageResource(R.drawable.ic_score_01_on);
				else
					_view.setImageResource(R.drawable.ic_score_01_off);
			}

			// -------------------------------------------------------------------------
			// Set Listener(By Position)
			// -------------------------------------------------------------------------
			_itemView.setTag(position);
			_itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int _position = (Integer) v.getTag();
					
					if(null != mOnActionListener)
						mOnActionListener.onActionSelected(_position);
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return _itemView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void startWorkLoader() {
		AppLog.i(TAG, "startWorkLoader()");
		
		System.gc();
		// A previous loader is cancelled only when it is not already cancelled, and the field then
		// tracks only the newest loader.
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
		// Every loaded work triggers a full redraw that rebinds all visible rows, so the wid is
		// not needed.
		notifyDataSetChanged();
	}
	
	private void _onLoadComplete() {
		// When the loader reports completion, its reference is cleared, making stopWorkLoader a
		// no-op until the next start.
		if(null != mWorkLoader) {
			mWorkLoader.cancel(true);
			mWorkLoader = null;
		}
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}
	
}
