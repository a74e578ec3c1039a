/*
 * Shows a list of ItemVolume rows with a cover, an optional flag, the title, date, gold cost, a
 * day count and a payment option. Covers are looked up under the volume's work and volume ids,
 * with a placeholder used until the file exists. startVolumeLoader runs an AsyncVolumeLoader over
 * the same list. Each onLoadDone redraws the visible rows so they can pick up newly stored covers,
 * and onLoadComplete drops the loader. Tapping a cover reports its row position through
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

public class VolumeAdapter extends ArrayAdapter<ItemVolume> {
    private static final String TAG = VolumeAdapter.class.getSimpleName();

    public interface OnActionListener {
        public void onActionSelected(int position);
    }

    private LayoutInflater mInflater;

    private Resources mResource;

    private FileFactory mFileFactory;

    private ImageFactory mImageFactory;

    /**
     * Same reference given to super, so the loader fills in files for exactly the volumes on
     * screen.
     */
    private ArrayList<ItemVolume> mVolumes;

    private AsyncVolumeLoader mVolumeLoader;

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

    private OnActionListener mOnActionListener;

    public VolumeAdapter(Context context, ArrayList<ItemVolume> objects) {
        super(context, 0, objects);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mResource = context.getResources();

        mFileFactory = FileFactory.getInstance();
        mImageFactory = ImageFactory.getInstance();

        mVolumes = objects;

        mVolumeLoader = null;

        mOnActionListener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout _itemView;
        if (convertView == null) {
            _itemView = (RelativeLayout) mInflater.inflate(R.layout.item_volume, null);
        } else {
            _itemView = (RelativeLayout) convertView;
        }

        ItemVolume _volume = getItem(position);

        ImageView _viewCover = (ImageView) _itemView.findViewById(R.id.img_volume_cover);
        String _fileName = _volume.mItemCover.getFileName();
        // The existence check uses the work id, volume id and file name. With no file, the
        // placeholder cover stays until a loader callback triggers a redraw.
        if (mFileFactory.isFile(_volume.mWID, _volume.mVID, _fileName) == true) {
            String _filePath = mFileFactory.getFilePath(_volume.mWID, _volume.mVID, _fileName);
            Drawable _drawable = mImageFactory.loadDrawable(_filePath);
            _viewCover.setImageDrawable(_drawable);
        } else {
            _viewCover.setImageResource(R.drawable.img_cover);
        }
        // The position tag is refreshed on every bind, so a recycled cover reports the row it now
        // shows.
        _viewCover.setTag(position);
        _viewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int _position = (Integer) v.getTag();

                if (mOnActionListener != null) {
                    mOnActionListener.onActionSelected(_position);
                }
            }
        });

        ImageView _viewFlag = (ImageView) _itemView.findViewById(R.id.img_volume_flag);
        // Flag values 1 and 2 both show the up icon. Any other value hides the view, so a recycled
        // row never keeps a stale flag.
        if (1 == _volume.mFlag) {
            _viewFlag.setImageResource(R.drawable.ic_flag_up);
            _viewFlag.setVisibility(View.VISIBLE);
        } else if (2 == _volume.mFlag) {
            _viewFlag.setImageResource(R.drawable.ic_flag_up);
            _viewFlag.setVisibility(View.VISIBLE);
        } else {
            _viewFlag.setVisibility(View.GONE);
        }

        TextView _viewTitle = (TextView) _itemView.findViewById(R.id.txt_volume_title);
        _viewTitle.setText(_volume.mTitle);

        TextView _viewUpdate = (TextView) _itemView.findViewById(R.id.txt_volume_update);
        _viewUpdate.setText(_volume.mDate);

        TextView _viewGold = (TextView) _itemView.findViewById(R.id.txt_volume_gold);
        // Appending "" makes a String, so the CharSequence overload of setText runs. An int
        // argument would go to the resource-id overload instead.
        _viewGold.setText(_volume.mGold + "");

        TextView _viewDDay = (TextView) _itemView.findViewById(R.id.txt_volume_dday);
        TextView _viewOption = (TextView) _itemView.findViewById(R.id.txt_volume_option);
        // mDDayFree is checked first. For example, mDDayFree 0 shows "0" with pay_free whatever
        // mDDayCFree is. mDDayFree 3 with mDDayCFree 0 shows "3" with pay_ad. mDDayFree 5 with
        // mDDayCFree 2 shows "2" with pay_gold.
        if (_volume.mDDayFree <= 0) {                                                   // dDay Free == Complete
            _viewDDay.setText(mResource.getString(R.string.detail_volume_dday, "0"));
            _viewOption.setText(R.string.detail_volume_pay_free);
        } else if (_volume.mDDayCFree <= 0) {                                            // dDay Free
            _viewDDay.setText(mResource.getString(R.string.detail_volume_dday, _volume.mDDayFree + ""));
            _viewOption.setText(R.string.detail_volume_pay_ad);
        } else {                                                                        // dDay Custom Free (>0)
            _viewDDay.setText(mResource.getString(R.string.detail_volume_dday, _volume.mDDayCFree + ""));
            _viewOption.setText(R.string.detail_volume_pay_gold);
        }

        return _itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Any running loader is cancelled before a new one is built over the whole list. Repeated
     * calls restart loading, and only the newest loader reports back.
     */
    public void startVolumeLoader() {
        AppLog.i(TAG, "startVolumeLoader()");

        System.gc();

        if (mVolumeLoader != null && mVolumeLoader.isCancelled() == false) {
            mVolumeLoader.cancel(true);
        }

        mVolumeLoader = new AsyncVolumeLoader(mVolumes, mOnLoaderListener);
        mVolumeLoader.execute((Void[]) null);
    }

    /**
     * Does nothing when no loader is held. Otherwise it cancels the loader and clears the
     * reference.
     */
    public void stopVolumeLoader() {
        AppLog.i(TAG, "stopVolumeLoader()");

        if (mVolumeLoader != null) {
            mVolumeLoader.cancel(true);
            mVolumeLoader = null;
        }
    }

    /**
     * The volume id is not used, because any finished item redraws all visible rows.
     */
    private void _onLoadDone(int vid) {
        notifyDataSetChanged();
    }

    /**
     * Clearing the reference after completion lets a later stopVolumeLoader do nothing and
     * startVolumeLoader create a fresh loader.
     */
    private void _onLoadComplete() {
        if (mVolumeLoader != null) {
            mVolumeLoader.cancel(true);
            mVolumeLoader = null;
        }
    }

    public void setOnActionListener(OnActionListener l) {
        mOnActionListener = l;
    }

}
