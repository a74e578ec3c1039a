/*
 * Shows a list of XProduct items as one of two row layouts. Charge products get a coin button with
 * gold and price, and all other products get an ad card with cover, title, description, go button
 * and reward. Row images come from local files through FileFactory and ImageFactory, with a
 * bundled drawable used while no file exists. startProductLoader runs an AsyncProductLoader over
 * the same list. Each onLoadDone redraws the list so rows pick up files that have just arrived,
 * and onLoadComplete drops the loader. Button taps report the row position through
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
import com.sellador.godaesang.data.item.ItemProduct.XProduct;

import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<XProduct> {
    private static final String TAG = ProductAdapter.class.getSimpleName();

    public interface OnActionListener {
        public void onActionSelected(int index);
    }

    private LayoutInflater mInflater;

    private Resources mResource;

    private FileFactory mFileFactory;

    private ImageFactory mImageFactory;

    /**
     * Same list reference given to super, so the loader works on exactly the items the adapter
     * displays.
     */
    private ArrayList<XProduct> mXProduct;

    private AsyncProductLoader mProductLoader;

    /**
     * One final listener instance routes the callbacks of every loader this adapter starts into
     * _onLoadDone and _onLoadComplete.
     */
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

    private OnActionListener mOnActionListener;

    /**
     * Resource id 0 is passed because getView always inflates its own layouts and never uses the
     * base adapter's default row view.
     */
    public ProductAdapter(Context context, ArrayList<XProduct> objects) {
        super(context, 0, objects);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mResource = context.getResources();

        mFileFactory = FileFactory.getInstance();
        mImageFactory = ImageFactory.getInstance();

        mXProduct = objects;

        mProductLoader = null;

        mOnActionListener = null;
    }

    @Override
    public int getViewTypeCount() {
        // Must match getItemViewType, which only returns 0 or 1, so each recycled row comes back
        // to a getView branch that fits its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isType(ItemProduct.TYPE_CHARGE) == true ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XProduct _product = getItem(position);

        RelativeLayout _itemView;

        // Type 1 items use the charge layout; every other type uses the ad layout. The view types
        // above make a recycled convertView always come from the layout of the branch taken here.
        if (_product.isType(ItemProduct.TYPE_CHARGE) == true) {
            // A recycled convertView keeps its old content, so every field below is set again on
            // each bind.
            if (convertView == null) {
                _itemView = (RelativeLayout) mInflater.inflate(R.layout.item_station_charge, null);
            } else {
                _itemView = (RelativeLayout) convertView;
            }

            ImageButton _viewCoin = (ImageButton) _itemView.findViewById(R.id.btn_station_charge_coin);
            String _fileName = _product.mItemImage.getFileName();
            String _filePath = mFileFactory.getFilePath(_fileName);
            // When the file is not on disk yet, the default coin icon is shown. A later onLoadDone
            // redraw reaches this check again and can then show the file.
            if (mFileFactory.isFile(_fileName) == true) {
                Drawable _drawable = mImageFactory.loadDrawable(_filePath);
                _viewCoin.setImageDrawable(_drawable);
            } else {
                _viewCoin.setImageResource(R.drawable.ic_coin);
            }
            // The tag is rewritten on each bind, so a recycled button reports the row it now
            // shows. The new listener replaces the one from its previous row.
            _viewCoin.setTag(position);
            _viewCoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag at click time rather than captured, and is
                    // only forwarded when a listener has been set.
                    int _position = (Integer) v.getTag();

                    if (mOnActionListener != null) {
                        mOnActionListener.onActionSelected(_position);
                    }
                }
            });

            TextView _viewGold = (TextView) _itemView.findViewById(R.id.txt_station_charge_gold);
            _viewGold.setText(mResource.getString(R.string.station_gold, _product.mGold));

            TextView _viewPrice = (TextView) _itemView.findViewById(R.id.txt_station_charge_price);
            _viewPrice.setText(mResource.getString(R.string.station_gold_price, _product.mPrice));
        } else {
            if (convertView == null) {
                _itemView = (RelativeLayout) mInflater.inflate(R.layout.item_station_ad, null);
            } else {
                _itemView = (RelativeLayout) convertView;
            }

            ImageView _viewCover = (ImageView) _itemView.findViewById(R.id.img_station_ad_cover);
            String _fileName = _product.mItemImage.getFileName();
            String _filePath = mFileFactory.getFilePath(_fileName);
            if (mFileFactory.isFile(_fileName) == true) {
                Drawable _drawable = mImageFactory.loadDrawable(_filePath);
                _viewCover.setImageDrawable(_drawable);
            } else {
                // Same fallback as the coin icon: the placeholder cover stays until the image file
                // exists.
                _viewCover.setImageResource(R.drawable.img_cover);
            }

            TextView _viewTitle = (TextView) _itemView.findViewById(R.id.txt_station_ad_title);
            _viewTitle.setText(_product.mName);

            TextView _viewScript = (TextView) _itemView.findViewById(R.id.txt_station_ad_script);
            _viewScript.setText(_product.mDescription);

            Button _viewGo = (Button) _itemView.findViewById(R.id.btn_station_ad_go);
            _viewGo.setTag(position);
            _viewGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int _position = (Integer) v.getTag();

                    if (mOnActionListener != null) {
                        mOnActionListener.onActionSelected(_position);
                    }
                }
            });

            TextView _viewReward = (TextView) _itemView.findViewById(R.id.txt_station_ad_reward);
            // The ad row shows mGold as its reward, using the same gold string as the charge row.
            _viewReward.setText(mResource.getString(R.string.station_gold, _product.mGold));
        }

        return _itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Cancels any loader still running and starts a new one over the whole list, so calling this
     * twice restarts loading from scratch.
     */
    public void startProductLoader() {
        AppLog.i(TAG, "startProductLoader()");

        System.gc();

        if (mProductLoader != null && mProductLoader.isCancelled() == false) {
            mProductLoader.cancel(true);
        }

        mProductLoader = new AsyncProductLoader(mXProduct, mOnLoaderListener);
        // The loader takes no parameters, so a null varargs array is passed.
        mProductLoader.execute((Void[]) null);
    }

    /**
     * Does nothing when no loader is held. Otherwise it cancels the loader and clears the
     * reference so that a later start creates a fresh one.
     */
    public void stopProductLoader() {
        AppLog.i(TAG, "stopProductLoader()");

        if (mProductLoader != null) {
            mProductLoader.cancel(true);
            mProductLoader = null;
        }
    }

    /**
     * The index is not used; any finished item redraws every visible row.
     */
    private void _onLoadDone(int idx) {
        notifyDataSetChanged();
    }

    /**
     * Once every item is handled, the reference is cleared, so a later stopProductLoader does
     * nothing and startProductLoader builds a new loader.
     */
    private void _onLoadComplete() {
        if (mProductLoader != null) {
            mProductLoader.cancel(true);
            mProductLoader = null;
        }
    }

    /**
     * Passing null turns off click reporting, because both click handlers check for null.
     */
    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

}
