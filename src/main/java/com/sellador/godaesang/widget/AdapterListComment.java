/*
 * Binds comment entries to rows showing the author's level icon, name, date, text, recommend and
 * not-recommend counts, and a best-comment flag. Tapping either vote button reports the row
 * position to the OnActionListener through onActionRecommend, with true for the good button and
 * false for the bad one. The adapter itself changes no counts, so new numbers only appear after
 * the owner updates the data and calls notifyDataSetChanged.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemComment.XComment;
import com.sellador.godaesang.data.item.ItemUser;

import java.util.ArrayList;

public class AdapterListComment extends ArrayAdapter<XComment> {
	private final static String TAG = AdapterListComment.class.getSimpleName();

	private LayoutInflater mInflater;
	private Resources mResource;
	
	private  ArrayList<XComment> mXComments;

	private OnActionListener mOnActionListener;

	public AdapterListComment(Context context, ArrayList<XComment> objects) {
		super(context, 0, objects);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = context.getResources();

		mXComments = objects;

		mOnActionListener = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout _itemView;
		// convertView is reused when given, so every child is rebound below, including the flag
		// visibility.
		if (convertView == null) {
			_itemView = (RelativeLayout) mInflater.inflate(R.layout.item_comment, null);

		} else {
			_itemView = (RelativeLayout) convertView;
		}

		XComment _comment = getItem(position);

		// View Comment User Level
		ImageView _viewLevel = (ImageView) _itemView.findViewById(R.id.img_comment_level);
		// ItemUser.getUserIcon maps the comment's level to the drawable resource used for the
		// icon.
		_viewLevel.setImageResource(ItemUser.getUserIcon(_comment.mULevel));

		// View User Name
		TextView _viewUName = (TextView) _itemView.findViewById(R.id.txt_comment_uname);
		_viewUName.setText(_comment.mUName);

		// View Comment Date
		TextView _viewDate = (TextView) _itemView.findViewById(R.id.txt_comment_date);
		_viewDate.setText(_comment.mDate);

		TextView _viewContents = (TextView) _itemView.findViewById(R.id.txt_comment_contents);
		_viewContents.setText(_comment.mContents);

		ImageButton _buttonGood = (ImageButton) _itemView.findViewById(R.id.btn_comment_good);
		// Both vote buttons carry the row position in their tag, and the listener reads it back
		// from the clicked view.
		_buttonGood.setTag(position);
		_buttonGood.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int _position = (Integer) v.getTag();
				if (mOnActionListener != null) {
					mOnActionListener.onActionRecommend(_position, true);
				}
			}
		});
		
		TextView _viewGood = (TextView) _itemView.findViewById(R.id.txt_comment_good);
		// Concatenating with an empty string turns the count into text; passing the int straight
		// to setText would be read as a string resource ID.
		_viewGood.setText(""+_comment.mRecommend);

		ImageButton _buttonBad = (ImageButton) _itemView.findViewById(R.id.btn_comment_bad);
		_buttonBad.setTag(position);
		_buttonBad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int _position = (Integer) v.getTag();
				if (mOnActionListener != null) {
					mOnActionListener.onActionRecommend(_position, false);
				}
			}
		});
		
		TextView _viewBad = (TextView) _itemView.findViewById(R.id.txt_comment_bad);
		_viewBad.setText(""+_comment.mNotRecommend);
		
		ImageView _imgFlag = (ImageView) _itemView.findViewById(R.id.img_comment_flag);
		// The flag is shown for best comments and removed from the layout otherwise, so a recycled
		// row never keeps a stale flag.
		if(_comment.mIsBest)
			_imgFlag.setVisibility(View.VISIBLE);
		else
			_imgFlag.setVisibility(View.GONE);
		
		return _itemView;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}

	/**
	 * position is the adapter position of the voted comment; recommend is true for the good button
	 * and false for the bad one.
	 */
	public interface OnActionListener {
		public abstract void onActionRecommend(int position, boolean recommend);
	}
}
