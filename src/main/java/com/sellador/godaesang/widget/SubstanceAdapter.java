/*
 * Draws a row of selectable text buttons, one per string, with exactly one row highlighted as
 * selected. A tap stores the tapped position, redraws all rows so the highlight moves, then tells
 * the OnActionListener which position was chosen.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellador.godaesang.R;

import java.util.ArrayList;

public class SubstanceAdapter extends ArrayAdapter<String>{
    private static final String TAG = SubstanceAdapter.class.getSimpleName();

    public interface OnActionListener {
        public void onActionSelected(int position);
    }

    private LayoutInflater mInflater;

    private Resources mResources;

    /**
     * Index of the highlighted row. It starts at 0, is set by taps and is reset by
     * setOnActionListener.
     */
    private int mPosition;

    private OnActionListener mOnActionListener;

    public SubstanceAdapter(Context context, ArrayList<String> list) {
        super(context, 0, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = context.getResources();
        mPosition = 0;
        mOnActionListener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout _itemView;
        if (convertView == null) {
            _itemView = (LinearLayout) mInflater.inflate(R.layout.item_substance, null);
        } else {
            _itemView = (LinearLayout) convertView;
        }

        String _submenu = getItem(position);
        Button _view = (Button) _itemView.findViewById(R.id.btn_substance);
        _view.setTag(position);
        _view.setText(_submenu);

        // Both branches set the colour and background, so a recycled button never keeps the
        // highlight of the row it showed before.
        if (position == mPosition) {
            _view.setTextColor(mResources.getColor(R.color.txt_white));
            _view.setBackgroundResource(R.drawable.bg_item_substance_on);
        } else {
            _view.setTextColor(mResources.getColor(R.color.txt_gray));
            _view.setBackgroundResource(R.drawable.bg_item_substance_off);
        }
        _view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _onClick((Button)v);
            }
        });

        return _itemView;
    }

    /**
     * The order matters: the selection is stored and redrawn before the listener runs, so the
     * listener already sees the new highlight.
     */
    private void _onClick(Button v) {
        mPosition = (Integer) v.getTag();

        notifyDataSetChanged();

        if (mOnActionListener != null) {
            mOnActionListener.onActionSelected(mPosition);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Registering a listener also moves the highlight back to the first row.
     */
    public void setOnActionListener(int position, OnActionListener l) {
        mPosition = 0;
        mOnActionListener = l;
    }
}
