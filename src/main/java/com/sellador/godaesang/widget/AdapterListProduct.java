/*
 * Lists ItemProduct.XProduct entries as two kinds of row: gold charge rows with a coin image, gold
 * amount and price, and ad rows with a cover, title, description, reward and a go button. Both
 * kinds report the selected position to an OnActionListener. startProductLoader runs an
 * AsyncProductLoader over the same list, and each finished item refreshes the list so downloaded
 * images replace the bundled fallbacks.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;
import com.sellador.godaesang.data.downloader.AsyncProductLoader;
import com.sellador.godaesang.data.item.ItemProduct;

import java.util.ArrayList;

public class AdapterListProduct extends ArrayAdapter<ItemProduct.XProduct> {
	private static final String TAG	= AdapterListProduct.class.getSimpleName();
	
	private LayoutInflater mInflater;
	private Resources mResource;
	
	private FileFactory mFileFactory;
	private ImageFactory mImageFactory;
	
	private ArrayList<ItemProduct.XProduct> mXProduct;
	private AsyncProductLoader mProductLoader;
	
	private OnActionListener mOnActionListener;
	
	public AdapterListProduct(Context context, ArrayList<ItemProduct.XProduct> objects) {
		super(context, 0, objects);
		
		mInflater	= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource	= context.getResources();
		
		mFileFactory	= FileFactory.getInstance();
		mImageFactory	= ImageFactory.getInstance();
		
		mXProduct			= objects;
		mProductLoader		= null;
		mOnActionListener	= null;
	}
	
	/**
	 * Two view types make the list recycle charge rows only into charge rows and ad rows only into
	 * ad rows, which the RelativeLayout casts in getView rely on.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Charge products are type 0; every other product is type 1.
		return getItem(position).isType(ItemProduct.TYPE_CHARGE) ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemProduct.XProduct _xProduct	= getItem(position);
		RelativeLayout _itemView;
		if (_xProduct.isType(ItemProduct.TYPE_CHARGE)) {
			// 골드 충전 아이템
			if (convertView == null) {
				_itemView	= (RelativeLayout) mInflater.inflate(R.layout.item_station_charge, null);
			} else {
				_itemView	= (RelativeLayout) convertView;
			}
			
			ImageButton _viewCoin	= (ImageButton) _itemView.findViewById(R.id.btn_station_charge_coin);
			String _fileName		= _xProduct.mItemImage.getFileName();
			String _filePath		= mFileFactory.getFilePath(_fileName);
			// The downloaded coin image is used only once its file exists locally; until then the
			// bundled ic_coin is shown.
			if (mFileFactory.isFile(_fileName)) {
				Drawable _drawable	= mImageFactory.loadDrawable(_filePath);
				_viewCoin.setImageDrawable(_drawable);
			} else {
				_viewCoin.setImageResource(R.drawable.ic_coin);
			}
			// The position is stored in the tag so the click listener reads the position the row
			// was last bound to, even after recycling.
			_itemView.setTag(Integer.valueOf(position));
			_itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int _position	= (Integer) v.getTag();
					if (mOnActionListener != null) {
						mOnActionListener.onActionSelected(_position);
					}
				}
			});
			
			TextView _viewGold	= (TextView) _itemView.findViewById(R.id.txt_station_charge_gold);
			_viewGold.setText(mResource.getString(R.string.station_gold, _xProduct.mGold));
			
			TextView _viewPrice	= (TextView) _itemView.findViewById(R.id.txt_station_charge_price);
			_viewPrice.setText(mResource.getString(R.string.station_gold_price, _xProduct.mPrice));
		} else {
			// 광고 아이템
			if (convertView == null) {
				_itemView	= (RelativeLayout) mInflater.inflate(R.layout.item_station_ad, null);
			} else {
				_itemView	= (RelativeLayout) convertView;
			}
			
			ImageView _viewCover	= (ImageView) _itemView.findViewById(R.id.img_station_ad_cover);
			String _fileName		= _xProduct.mItemImage.getFileName();
			String _filePath		= mFileFactory.getFilePath(_fileName);
			// Ad rows fall back to the bundled img_cover until their image file exists locally.
			if (mFileFactory.isFile(_fileName)) {
				Drawable _drawable	= mImageFactory.loadDrawable(_filePath);
				_viewCover.setImageDrawable(_drawable);
			} else {
				_viewCover.setImageResource(R.drawable.img_cover);
			}
			
			TextView _viewTitle		= (TextView) _itemView.findViewById(R.id.txt_station_ad_title);
			_viewTitle.setText(_xProduct.mName);
			
			TextView _viewScript	= (TextView) _itemView.findViewById(R.id.txt_station_ad_script);
			_viewScript.setText(_xProduct.mDescription);
			
			Button _viewGo			= (Button) _itemView.findViewById(R.id.btn_station_ad_go);
			// Only the go button carries the position and the click on ad rows, unlike charge
			// rows, where the whole row is clickable.
			_viewGo.setTag(Integer.valueOf(position));
			_viewGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int _position	= (Integer) v.getTag();
					if (mOnActionListener != null) {
						mOnActionListener.onActionSelected(_position);
					}
				}
			});
			
			TextView _viewReward	= (TextView) _itemView.findViewById(R.id.txt_station_ad_reward);
			_viewReward.setText(mResource.getString(R.string.station_gold, _xProduct.mGold));
		}
		
		return _itemView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * A previous loader that is still running is cancelled before a new one starts over the same
	 * product list.
	 */
	public void startProductLoader() {
		AppLog.i(TAG, "startProductLoader()");
		
		System.gc();
		
		// 제품정보 다운로드
		if (mProductLoader != null) {
			if (mProductLoader.isCancelled() == false) {
				mProductLoader.cancel(true);
			}
		}
		mProductLoader	= new AsyncProductLoader(mXProduct, mOnLoaderListener);
		mProductLoader.execute((Void[]) null);
	}
	
	/**
	 * Cancels the download and drops the loader; a call with no loader running does nothing.
	 */
	public void stopProductLoader() {
		AppLog.i(TAG, "stopProductLoader()");
		
		if (mProductLoader != null) {
			mProductLoader.cancel(true);
			mProductLoader	= null;
		}
	}
	
	private final AsyncProductLoader.OnLoadListener mOnLoaderListener = new AsyncProductLoader.OnLoadListener() {
		@Override
		public void onLoadDone(int idx) {
			_onLoadDone(idx);
		}
		@Override
		public void onLoadComplete() {
			_onLoadComplete();
		}
	};
	
	/**
	 * Every finished item refreshes the whole list, so its image shows as soon as its file exists.
	 */
	private void _onLoadDone(int idx) {
		notifyDataSetChanged();
	}
	
	/**
	 * After the last item, the loader reference is dropped so a later stopProductLoader has
	 * nothing to cancel.
	 */
	private void _onLoadComplete() {
		if (mProductLoader != null) {
			mProductLoader.cancel(true);
			mProductLoader	= null;
		}
	}
	
	/**
	 * Rows clicked before a listener is set are ignored.
	 */
	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener	= listener;
	}

	public interface OnActionListener {
		public void onActionSelected(int position);
	}
}
