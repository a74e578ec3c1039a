/*
 * Shows a volume's pages as full-width image rows, and adds a banner, a five-star score, a vote
 * button and a web ad to the last row. startFileLoader must run first: it stores the volume, wraps
 * it in a new ItemPage and starts an AsyncPageLoader for the pages and, when there is an ad image,
 * an AsyncFileLoader for the banner. Page callbacks go to the caller's OnAdapterListener and
 * refresh the list for the first pages. Rows read bitmaps from mItemPage and cache them per
 * recycled view in ItemHolder. mButtonBanner lets the banner callback redraw the banner once its
 * file arrives.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.ImageFactory;
import com.sellador.godaesang.data.downloader.AsyncFileLoader;
import com.sellador.godaesang.data.downloader.AsyncPageLoader;
import com.sellador.godaesang.data.item.ItemImage;
import com.sellador.godaesang.data.item.ItemPage;
import com.sellador.godaesang.data.item.ItemVolume;

import java.util.ArrayList;

public class AdapterListPage extends ArrayAdapter<ItemImage> {
	private static final String TAG							= AdapterListPage.class.getSimpleName();
	
	private LayoutInflater mInflater;
	
	
	/**
	 * The same list handed to the superclass; its size decides which position counts as the last
	 * row.
	 */
	private ArrayList<ItemImage> mItemImages;
	
	/**
	 * These three stay null until startFileLoader, and while mItemPage is null every row shows the
	 * placeholder image.
	 */
	private ItemVolume mItemVolume;
	private ItemPage mItemPage;
	private AsyncPageLoader mAsyncPageLoader;
	
	/**
	 * Banner button of the last row, set only when that row is bound with an ad action; binding
	 * any other row clears it.
	 */
	private ImageButton mButtonBanner;
	private AsyncFileLoader mAsyncBannerLoader;
	
	private final AsyncPageLoader.OnLoadListener mOnPageLoadListener = new AsyncPageLoader.OnLoadListener() {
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
	 * Runs when the banner download finishes, and redraws the banner on the last row if that row
	 * is still referenced, falling back to img_ad when no local file exists.
	 */
	private final AsyncFileLoader.OnLoadListener mOnBannerLoadListener = new AsyncFileLoader.OnLoadListener() {
		@Override
		public void onLoadDone(int idx) {
			if (mButtonBanner != null) {
				String _fileName	= (mItemVolume.mADImage != null) ? mItemVolume.mADImage.getFileName() : null;
				String _filePath	= mFileFactory.getFilePath(_fileName);
				if (_fileName != null && mFileFactory.isFile(_fileName)) {
					Drawable _drawable	= mImageFactory.loadDrawable(_filePath);
					mButtonBanner.setImageDrawable(_drawable);
				} else {
					mButtonBanner.setImageResource(R.drawable.img_ad);
				}
			}
		}
		@Override
		public void onLoadComplete() { }
	};
	
	private FileFactory mFileFactory;
	private ImageFactory mImageFactory;
	
	private OnAdapterListener mOnAdapterListener;
	
	/**
	 * Starts with no volume and no loaders, so rows drawn before startFileLoader are placeholders.
	 */
	public AdapterListPage(Context context, ArrayList<ItemImage> objects) {
		super(context, 0, objects);
		
		mInflater	= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 1.0 makes rows exactly as wide as the display; every row size is multiplied by this
		// value.
		mScaleFactor	= 1.0f;
		
		mItemImages	= objects;
		
		mItemVolume		= null;
		mItemPage			= null;
		mAsyncPageLoader		= null;
		mButtonBanner			= null;
		mAsyncBannerLoader	= null;
		
		mFileFactory	= FileFactory.getInstance();
		mImageFactory	= ImageFactory.getInstance();
		
		mOnAdapterListener		= null;
	}
	
	/**
	 * Remembers which page source and position this recycled row last drew, and that page's scaled
	 * size. Rebinding the same position of the same source then reuses the bitmap instead of asking
	 * mItemPage again.
	 */
	private class ItemHolder {
		ItemPage page;
		int position;
		Bitmap bitmap;
		int width;
		int height;
		
		ItemHolder() {
			page	= null;
			// -1 never matches a list position, so a new holder always misses the cache on its
			// first bind.
			position	= -1;
			bitmap	= null;
			width	= 0;
			height	= 0;
		}
		
		/**
		 * Width becomes the display width and height keeps the bitmap's aspect ratio: a 720x1440
		 * bitmap on a 1080-wide display gives 1080 / 720 * 1440 = 2160. A null bitmap leaves the
		 * holder unchanged.
		 */
		private void setBitmap(Bitmap bitmap) {
			if (bitmap != null) {
				float _screen	= App.getDisplayWidth();
				
				float _width		= bitmap.getWidth();
				float _height	= bitmap.getHeight();
				
				this.bitmap	= bitmap;
				this.width	= (int) _screen;
				this.height	= (int) (_screen / _width * _height);
				
				AppLog.i(TAG, "ItemHolder.setBitmap() (" + this.width + ", " + this.height + ")");
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder _itemHolder;
		LinearLayout _itemView;
		
		// A new row gets its own holder in its tag; a recycled row takes back the holder it was
		// given when first inflated.
		if (convertView == null) {
			_itemHolder	= new ItemHolder();
			_itemView		= (LinearLayout) mInflater.inflate(R.layout.viewer_list_item, null);
			_itemView.setTag(_itemHolder);
		} else {
			_itemHolder	= (ItemHolder) convertView.getTag();
			_itemView		= (LinearLayout) convertView;
		}
		
		// 페이지 이미지 로딩
		ImageView _viewPage		= (ImageView) _itemView.findViewById(R.id.img_page_web);
		// With no page source yet, the placeholder is sized to the scaled display width and half
		// as tall, e.g. 1080 wide at scale 1.0 gives 1080x540.
		if (mItemPage == null) {
			ViewGroup.LayoutParams params	= _viewPage.getLayoutParams();
			params.width	= (int) (mScaleFactor * App.getDisplayWidth());
			params.height	= params.width / 2;
			_viewPage.setLayoutParams(params);
			_viewPage.setImageResource(R.drawable.img_page);
		} else if (_itemHolder.page == mItemPage && _itemHolder.position == position) {
			ViewGroup.LayoutParams params	= _viewPage.getLayoutParams();
			params.width	= (int) (mScaleFactor * _itemHolder.width);
			params.height	= (int) (mScaleFactor * _itemHolder.height);
			_viewPage.setLayoutParams(params);
			_viewPage.setImageBitmap(_itemHolder.bitmap);
		} else {
			// A null bitmap means the page is not available yet; the holder is left as it was, so
			// the next bind of this row asks again.
			Bitmap _bitmap	= mItemPage.getBitmap(position);
			if (_bitmap != null) {
				_itemHolder.page	= mItemPage;
				_itemHolder.position	= position;
				_itemHolder.setBitmap(_bitmap);
				
				ViewGroup.LayoutParams params	= _viewPage.getLayoutParams();
				params.width	= (int) (mScaleFactor * _itemHolder.width);
				params.height	= (int) (mScaleFactor * _itemHolder.height);
				_viewPage.setLayoutParams(params);
				_viewPage.setImageBitmap(_itemHolder.bitmap);
			} else {
				ViewGroup.LayoutParams params	= _viewPage.getLayoutParams();
				params.width	= (int) (mScaleFactor * App.getDisplayWidth());
				params.height	= params.width / 2;
				_viewPage.setLayoutParams(params);
				_viewPage.setImageResource(R.drawable.img_page);
			}
		}
		
		// 마지막 항목에는 광고 및 평점을 보여줍니다.
		LinearLayout _layoutScore	= (LinearLayout) _itemView.findViewById(R.id.viewer_ad);
		// The last row reads mItemVolume, so until startFileLoader sets a volume it is drawn like
		// the other rows.
		if (mItemVolume != null && position == (mItemImages.size() - 1)) {
			_layoutScore.setVisibility(View.VISIBLE);
			
			// 받아둔 배너 이미지가 있으면 보여주고, 없으면 기본 이미지를 보여줍니다.
			ImageButton _banner	= (ImageButton) _itemView.findViewById(R.id.btn_viewer_banner);
			// The banner is drawn from the downloaded file when it exists locally; otherwise the
			// bundled img_ad image is shown.
			String _fileName		= (mItemVolume.mADImage != null) ? mItemVolume.mADImage.getFileName() : null;
			String _filePath		= mFileFactory.getFilePath(_fileName);
			if (_fileName != null && mFileFactory.isFile(_fileName)) {
				Drawable _drawable	= mImageFactory.loadDrawable(_filePath);
				_banner.setImageDrawable(_drawable);
			} else {
				_banner.setImageResource(R.drawable.img_ad);
			}
			// The click listener is set again on every bind and does nothing until startFileLoader
			// has supplied a listener.
			_banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnAdapterListener != null) {
						mOnAdapterListener.onClickBanner();
					}
				}
			});
			// With no ad action, the banner is hidden and mButtonBanner keeps its previous value.
			if (mItemVolume.mADAction == null) {
				_banner.setVisibility(View.GONE);
			} else {
				_banner.setVisibility(View.VISIBLE);
				mButtonBanner	= _banner;
			}
			
			// 평가 점수를 보여줍니다.
			ImageView _score01		= (ImageView) _itemView.findViewById(R.id.img_viewer_score_01);
			ImageView _score02		= (ImageView) _itemView.findViewById(R.id.img_viewer_score_02);
			ImageView _score03		= (ImageView) _itemView.findViewById(R.id.img_viewer_score_03);
			ImageView _score04		= (ImageView) _itemView.findViewById(R.id.img_viewer_score_04);
			ImageView _score05		= (ImageView) _itemView.findViewById(R.id.img_viewer_score_05);
			
			// Scores 1 to 5 light that many stars from the left, e.g. 3 lights the first three;
			// any other value leaves the icons as the recycled row had them.
			int _score	= mItemVolume.getScore();
			if (_score == 0) {
				_score01.setImageResource(R.drawable.ic_score_02_off);
				_score02.setImageResource(R.drawable.ic_score_02_off);
				_score03.setImageResource(R.drawable.ic_score_02_off);
				_score04.setImageResource(R.drawable.ic_score_02_off);
				_score05.setImageResource(R.drawable.ic_score_02_off);
			} else if (_score == 1) {
				_score01.setImageResource(R.drawable.ic_score_02_on);
				_score02.setImageResource(R.drawable.ic_score_02_off);
				_score03.setImageResource(R.drawable.ic_score_02_off);
				_score04.setImageResource(R.drawable.ic_score_02_off);
				_score05.setImageResource(R.drawable.ic_score_02_off);
			} else if (_score == 2) {
				_score01.setImageResource(R.drawable.ic_score_02_on);
				_score02.setImageResource(R.drawable.ic_score_02_on);
				_score03.setImageResource(R.drawable.ic_score_02_off);
				_score04.setImageResource(R.drawable.ic_score_02_off);
				_score05.setImageResource(R.drawable.ic_score_02_off);
			} else if (_score == 3) {
				_score01.setImageResource(R.drawable.ic_score_02_on);
				_score02.setImageResource(R.drawable.ic_score_02_on);
				_score03.setImageResource(R.drawable.ic_score_02_on);
				_score04.setImageResource(R.drawable.ic_score_02_off);
				_score05.setImageResource(R.drawable.ic_score_02_off);
			} else if (_score == 4) {
				_score01.setImageResource(R.drawable.ic_score_02_on);
				_score02.setImageResource(R.drawable.ic_score_02_on);
				_score03.setImageResource(R.drawable.ic_score_02_on);
				_score04.setImageResource(R.drawable.ic_score_02_on);
				_score05.setImageResource(R.drawable.ic_score_02_off);
			} else if (_score == 5) {
				_score01.setImageResource(R.drawable.ic_score_02_on);
				_score02.setImageResource(R.drawable.ic_score_02_on);
				_score03.setImageResource(R.drawable.ic_score_02_on);
				_score04.setImageResource(R.drawable.ic_score_02_on);
				_score05.setImageResource(R.drawable.ic_score_02_on);
			}
			
			TextView _viewScore		= (TextView) _itemView.findViewById(R.id.txt_viewer_score);
			// The text beside the stars comes from mScore, separately from the getScore value used
			// for the icons.
			_viewScore.setText(mItemVolume.mScore);
			
			Button _btnScore		= (Button) _itemView.findViewById(R.id.btn_viewer_score);
			_btnScore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnAdapterListener != null) {
						mOnAdapterListener.showDialogScore();
					}
				}
			});
			// Once the user has voted, the button shows the done text and is disabled so the score
			// dialog cannot be opened again.
			if (mItemVolume.mIsVoted == true) {
				_btnScore.setText(R.string.viewer_score_done);
				_btnScore.setEnabled(false);
			} else {
				_btnScore.setText(R.string.viewer_score);
				_btnScore.setEnabled(true);
			}
			
			WebView _webview		= (WebView) _itemView.findViewById(R.id.web_viewer_url);
			// The web ad is shown and loaded only when the volume has an address; otherwise the
			// view is removed from the layout.
			if (mItemVolume.mWebADAddress == null) {
				_webview.setVisibility(View.GONE);
			} else {
				_webview.setVisibility(View.VISIBLE);
				_webview.loadUrl(mItemVolume.mWebADAddress);
			}
		} else {
			_layoutScore.setVisibility(View.GONE);
			mButtonBanner	= null;
		}
		
		return _itemView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * The new value only applies to rows bound after this call.
	 */
	private float mScaleFactor;
	public void setScaleFactor(float scaleFactor) {
		mScaleFactor = scaleFactor;
	}
	
	/**
	 * The volume and the new ItemPage are stored before any loader starts, so callbacks and
	 * getView see the new volume. A running page loader or banner loader is cancelled before its
	 * replacement starts.
	 */
	public void startFileLoader(OnAdapterListener listener, ItemVolume itemVolume) {
		AppLog.i(TAG, "startFileLoader()");
		
		// Asks the VM for a garbage collection before a new set of page bitmaps is loaded.
		System.gc();
		
		mItemVolume	= itemVolume;
		mItemPage		= new ItemPage(mItemVolume);
		
		// 첨부이미지 다운로드
		if (mAsyncPageLoader != null) {
			if (mAsyncPageLoader.isCancelled() == false) {
				mAsyncPageLoader.cancel(true);
				mAsyncPageLoader	= null;
			}
		}
		
		mOnAdapterListener	= listener;
		
		// The loader gets the volume through ItemPage and reports each finished page through
		// mOnPageLoadListener.
		mAsyncPageLoader	= new AsyncPageLoader(mItemPage.getItemVolume(), mOnPageLoadListener);
		mAsyncPageLoader.execute((Void[]) null);
		
		// 하단 배너 다운로드
		if (mAsyncBannerLoader != null) {
			if (mAsyncBannerLoader.isCancelled() == false) {
				mAsyncBannerLoader.cancel(true);
				mAsyncBannerLoader	= null;
			}
		}
		// The banner is downloaded only when the volume names an ad image; otherwise getView shows
		// the bundled img_ad.
		if (mItemVolume.mADImage != null) {
			ArrayList<ItemImage> _banners	= new ArrayList<ItemImage>();
			_banners.add(mItemVolume.mADImage);
			
			mAsyncBannerLoader	= new AsyncFileLoader(_banners, mOnBannerLoadListener);
			mAsyncBannerLoader.execute((Void[]) null);
		}
	}
	
	/**
	 * Cancels both downloads but keeps mItemPage, the volume and the listener, so rows already
	 * loaded can still be drawn.
	 */
	public void stopFileLoader() {
		AppLog.i(TAG, "stopFileLoader()");
		
		// 첨부이미지 다운로드를 중지합니다.
		if (mAsyncPageLoader != null) {
			mAsyncPageLoader.cancel(true);
			mAsyncPageLoader	= null;
		}
		
		// 하단 배너 다운로드를 중지합니다.
		if (mAsyncBannerLoader != null) {
			if (mAsyncBannerLoader.isCancelled() == false) {
				mAsyncBannerLoader.cancel(true);
				mAsyncBannerLoader	= null;
			}
		}
	}
	
	/**
	 * Forwards each finished page to the caller, then refreshes the list only for indexes 0, 1 and
	 * 2: idx 2 refreshes, idx 3 does not, and later pages appear when their rows are next bound.
	 */
	private void _onLoadDone(int idx) {
		if (mOnAdapterListener != null) {
			mOnAdapterListener.onLoadDone(idx);
		}
		// 처음 세 페이지가 로딩되면 데이터셋을 갱신합니다.
		if (3 > idx) notifyDataSetChanged();
	}
	
	/**
	 * After telling the caller, drops the finished page loader so a later stopFileLoader has
	 * nothing to cancel.
	 */
	private void _onLoadComplete() {
		if (mOnAdapterListener != null) {
			mOnAdapterListener.onLoadComplete();
		}
		if (mAsyncPageLoader != null) {
			mAsyncPageLoader.cancel(true);
			mAsyncPageLoader	= null;
		}
	}

	/**
	 * Implemented by the caller to follow page loading and to handle the last row's banner and
	 * score buttons.
	 */
	public interface OnAdapterListener {
		public void onLoadDone(int idx);
		public void onLoadComplete();
		public void onClickBanner();
		public void showDialogScore();
	}
}
