/*
 * Shows a list of ItemWork rows with a cover, an optional flag, the title, status, painter and
 * writer, a numeric score and five star icons. Covers are looked up per work id, with a
 * placeholder used until the file exists. startWorkLoader runs an AsyncWorkLoader over the same
 * list. Each onLoadDone redraws the visible rows so they pick up new covers, and onLoadComplete
 * drops the loader. Tapping a cover reports its row position through OnActionListener.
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

public class WorkAdapter extends ArrayAdapter<ItemWork> {
    private static final String TAG = WorkAdapter.class.getSimpleName();

    public interface OnActionListener {
        public void onActionSelected(int position);
    }

    private LayoutInflater mInflater;

    private Resources mResource;

    private FileFactory mFileFactory;

    private ImageFactory mImageFactory;

    /**
     * Same reference given to super, so the loader and the rows share one list of works.
     */
    private ArrayList<ItemWork> mWorks;

    private AsyncWorkLoader mWorkLoader;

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

    private OnActionListener mOnActionListener;

    /**
     * Star ids in display order. The score loop indexes 0 to 4, so this array must hold exactly
     * five ids.
     */
    private final int[] RID_IMG_SCORE = { R.id.img_work_score_01, R.id.img_work_score_02,
            R.id.img_work_score_03, R.id.img_work_score_04, R.id.img_work_score_05 };

    public WorkAdapter(Context context, ArrayList<ItemWork> objects) {
        super(context, 0, objects);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mResource = context.getResources();

        mFileFactory = FileFactory.getInstance();
        mImageFactory = ImageFactory.getInstance();

        mWorks = objects;

        mWorkLoader = null;

        mOnActionListener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout _itemView;
        if (convertView == null) {
            _itemView = (RelativeLayout) mInflater.inflate(R.layout.item_work, null);
        } else {
            _itemView = (RelativeLayout) convertView;
        }

        ItemWork _work = getItem(position);

        ImageView _viewCover = (ImageView) _itemView.findViewById(R.id.img_work_cover);
        String _fileName = _work.mItemCover.getFileName();
        // Covers are stored per work id. Until the file exists the placeholder is shown, and a
        // later loader redraw picks up the file.
        String _filePath = mFileFactory.getFilePath(_work.mWID, _fileName);
        if (mFileFactory.isFile(_work.mWID, _fileName) == true) {
            Drawable _drawable = mImageFactory.loadDrawable(_filePath);
            _viewCover.setImageDrawable(_drawable);
        } else {
            _viewCover.setImageResource(R.drawable.img_cover);
        }
        // The tag is rewritten on each bind, so a recycled cover reports the row it now shows.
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

        ImageView _viewFlag = (ImageView) _itemView.findViewById(R.id.img_work_flag);
        // Flag values 1 and 2 both show the up icon. Other values hide it, so a recycled row does
        // not keep a previous flag.
        if (1 == _work.mFlag) {
            _viewFlag.setImageResource(R.drawable.ic_flag_up);
            _viewFlag.setVisibility(View.VISIBLE);
        } else if (2 == _work.mFlag) {
            _viewFlag.setImageResource(R.drawable.ic_flag_up);
            _viewFlag.setVisibility(View.VISIBLE);
        } else {
            _viewFlag.setVisibility(View.GONE);
        }

        TextView _viewTitle = (TextView) _itemView.findViewById(R.id.txt_work_title);
        _viewTitle.setText(_work.getTitle());

        TextView _viewStatus = (TextView) _itemView.findViewById(R.id.txt_work_status);
        // The status string gets the volume count and the genre. The painter line below gets the
        // painter then the writer, in the order the format expects.
        _viewStatus.setText(mResource.getString(R.string.work_status, _work.mVolumeCount, _work.getGenre()));

        TextView _viewPainter = (TextView) _itemView.findViewById(R.id.txt_work_painter);
        _viewPainter.setText(mResource.getString(R.string.work_painter, _work.getPainter(), _work.getWriter()));

        TextView _viewScore = (TextView) _itemView.findViewById(R.id.txt_work_score);
        // The integer score drives both the text and the number of lit stars.
        int _score = _work.getScoreInt();
        _viewScore.setText(mResource.getString(R.string.work_score, _score + ""));

        for (int i = 0; i < 5; i++) {
            ImageView _view = (ImageView) _itemView.findViewById(RID_IMG_SCORE[i]);
            // Star i is lit when the score is above i. For example, a score of 3 lights stars 0 to
            // 2 and dims 3 and 4. A score of 0 or below dims all five, and 5 or more lights all
            // five. Every star is set, so recycled rows are fully reset.
            if (_score > i) {
                _view.setImageResource(R.drawable.ic_score_01_on);
            } else {
                _view.setImageResource(R.drawable.ic_score_01_off);
            }

        }

        return _itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Cancels a loader still running, then starts a new one over the whole list. Repeated calls
     * restart loading.
     */
    public void startWorkLoader() {
        AppLog.i(TAG, "startWorkLoader()");

        System.gc();

        if (mWorkLoader != null && mWorkLoader.isCancelled() == false) {
                mWorkLoader.cancel(true);
        }

        mWorkLoader = new AsyncWorkLoader(mWorks, mOnLoaderListener);
        mWorkLoader.execute((Void[]) null);
    }

    /**
     * Does nothing when no loader is held. Otherwise it cancels the loader and clears the
     * reference.
     */
    public void stopWorkLoader() {
        AppLog.i(TAG, "stopWorkLoader()");

        if (mWorkLoader != null) {
                mWorkLoader.cancel(true);
                mWorkLoader = null;
        }
    }

    /**
     * The work id is not used, because any finished work redraws all visible rows.
     */
    private void _onLoadDone(int wid) {
        notifyDataSetChanged();
    }

    /**
     * After completion the reference is cleared, so stopWorkLoader has nothing left to cancel and
     * startWorkLoader builds a fresh loader.
     */
    private void _onLoadComplete() {
        if (mWorkLoader != null) {
            mWorkLoader.cancel(true);
            mWorkLoader = null;
        }
    }

    public void setOnActionListener(OnActionListener l) {
        mOnActionListener = l;
    }

}
