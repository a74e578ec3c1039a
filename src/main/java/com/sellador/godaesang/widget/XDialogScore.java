/*
 * Shows a modal dialog where the user drags a finger across a row of five icons to pick a score
 * from 0 to 5, then reports that score when any button is pressed. The static show() hands both
 * listeners to a Builder. The Builder's create() inflates the shared dialog_type_fix layout, wires
 * the buttons and precomputes the drag thresholds. The Builder also holds the icon views, the
 * current score and the thresholds, which the touch listener reads and updates, so create() must
 * have run before any touch arrives. Each button passes the score to the OnScoreListener first,
 * then the button code to the OnClickListener.
 */
package com.sellador.godaesang.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;

import java.util.ArrayList;

/**
 * Adds nothing to Dialog beyond its constructors; all score state lives in the Builder that builds
 * it.
 */
public class XDialogScore extends Dialog {
	static final String TAG = XDialogScore.class.getSimpleName();
	
	public XDialogScore(Context context) {
		super(context);
	}
	
	public XDialogScore(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Either listener may be null; each is null-checked before use, so a null one is simply
	 * skipped.
	 */
	public static void show(Context context, DialogInterface.OnClickListener clicklistener, XDialogScore.OnScoreListener scorelistener) {
		Builder builder = new Builder(context);
		builder.setOnClickListener(clicklistener);
		builder.setOnScoreListener(scorelistener);
		XDialogScore dialog = builder.create();
		dialog.show();
	}
	
	public static class Builder {
		Context context;
		DialogInterface.OnClickListener onClickListener;
		OnScoreListener onScoreListener;
		
		public Builder (Context context) {
			this.context = context;
			onClickListener = null;
			onScoreListener = null;
		}
		
		public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
			onClickListener = listener;
			return this;
		}
		
		public Builder setOnScoreListener(OnScoreListener listener) {
			onScoreListener = listener;
			return this;
		}
		
		/**
		 * Maps the horizontal drag offset to a score and redraws the five icons to match. Only
		 * ACTION_MOVE changes anything, so a tap with no movement leaves the score as it was.
		 */
		final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					moveX = (int) event.getX();
					// event.getX() is measured from the touched row, while startX comes from the
					// row's screen position captured in create().
					int dX = moveX - startX;
					AppLog.w(TAG, "MotionEvent.ACTION_MOVE:(" + startX + ", " + moveX + ")");
					// scoreX is ascending, so the first threshold the offset falls below picks the
					// score, which equals that threshold's index. With a resource step of 40 the
					// thresholds are 20, 60, 100, 140 and 180, and an offset of 75 fails the tests
					// against 20 and 60, then passes the one against 100, giving score 2. Negative
					// offsets land here as score 0.
					if(dX < scoreX.get(0)) {
						score = 0;
						viewScore01.setImageResource(R.drawable.ic_score_02_off);
						viewScore02.setImageResource(R.drawable.ic_score_02_off);
						viewScore03.setImageResource(R.drawable.ic_score_02_off);
						viewScore04.setImageResource(R.drawable.ic_score_02_off);
						viewScore05.setImageResource(R.drawable.ic_score_02_off);
						viewScore.setText("" + score);
					}
					else if(dX < scoreX.get(1)) {
						score = 1;
						viewScore01.setImageResource(R.drawable.ic_score_02_on);
						viewScore02.setImageResource(R.drawable.ic_score_02_off);
						viewScore03.setImageResource(R.drawable.ic_score_02_off);
						viewScore04.setImageResource(R.drawable.ic_score_02_off);
						viewScore05.setImageResource(R.drawable.ic_score_02_off);
						viewScore.setText("" + score);
					}
					else if(dX < scoreX.get(2)) {
						score = 2;
						viewScore01.setImageResource(R.drawable.ic_score_02_on);
						viewScore02.setImageResource(R.drawable.ic_score_02_on);
						viewScore03.setImageResource(R.drawable.ic_score_02_off);
						viewScore04.setImageResource(R.drawable.ic_score_02_off);
						viewScore05.setImageResource(R.drawable.ic_score_02_off);
						viewScore.setText("" + score);
					}
					else if(dX < scoreX.get(3)) {
						score = 3;
						viewScore01.setImageResource(R.drawable.ic_score_02_on);
						viewScore02.setImageResource(R.drawable.ic_score_02_on);
						viewScore03.setImageResource(R.drawable.ic_score_02_on);
						viewScore04.setImageResource(R.drawable.ic_score_02_off);
						viewScore05.setImageResource(R.drawable.ic_score_02_off);
						viewScore.setText("" + score);
					}
					else if(dX < scoreX.get(4)) {
						score = 4;
						viewScore01.setImageResource(R.drawable.ic_score_02_on);
						viewScore02.setImageResource(R.drawable.ic_score_02_on);
						viewScore03.setImageResource(R.drawable.ic_score_02_on);
						viewScore04.setImageResource(R.drawable.ic_score_02_on);
						viewScore05.setImageResource(R.drawable.ic_score_02_off);
						viewScore.setText("" + score);
					}
					else {
						// Reached at or beyond the last threshold, including any drag past the
						// row's end, so the score is capped at 5.
						score = 5;
						viewScore01.setImageResource(R.drawable.ic_score_02_on);
						viewScore02.setImageResource(R.drawable.ic_score_02_on);
						viewScore03.setImageResource(R.drawable.ic_score_02_on);
						viewScore04.setImageResource(R.drawable.ic_score_02_on);
						viewScore05.setImageResource(R.drawable.ic_score_02_on);
						viewScore.setText("" + score);
					}
					
					break;
				default:
					break;
				}
				// Consuming every event, ACTION_DOWN included, keeps the later MOVE events of the
				// same gesture coming to this listener.
				return true;
			}
		};
		
		/**
		 * Assigned in create() and written by the touch listener, so they are null until create()
		 * runs.
		 */
		ImageView viewScore01, viewScore02, viewScore03, viewScore04, viewScore05;
		TextView viewScore;
		/**
		 * score is reset to 0 in create() and changed only by the touch listener; the button
		 * handlers read it.
		 */
		int startX, moveX, score;
		ArrayList<Integer> scoreX;
		
		public XDialogScore create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final XDialogScore dialog = new XDialogScore(context, R.style.dialog_transparent); 
			View layout = inflater.inflate(R.layout.dialog_type_fix, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TextView textTitle = (TextView) layout.findViewById(R.id.txt_dialog_title);
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText(R.string.dialog_title_score);
			
			TextView textMessage01 = (TextView) layout.findViewById(R.id.txt_dialog_message_01);
			textMessage01.setVisibility(View.VISIBLE);
			textMessage01.setText(R.string.dialog_message_score);
			textMessage01.setGravity(Gravity.CENTER);
			
			TextView textMessage02 = (TextView) layout.findViewById(R.id.txt_dialog_message_02);
			// The second message line is not used by this dialog.
			textMessage02.setVisibility(View.GONE);
			
			Button btnClose = (Button) layout.findViewById(R.id.btn_dialog_close);
			btnClose.setVisibility(View.VISIBLE);
			// None of the button handlers dismisses the dialog; closing is left to the
			// OnClickListener, which receives the dialog and the button code, NEUTRAL here.
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The score is delivered before the click, so the click listener runs after
					// the score has already been reported.
					if(onScoreListener != null)
						onScoreListener.onScoreChanged(score);
					if(onClickListener != null)
						onClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
				}
			});
			
			Button btnConfirm = (Button) layout.findViewById(R.id.btn_dialog_left);
			btnConfirm.setVisibility(View.VISIBLE);
			btnConfirm.setText(R.string.btn_confirm);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(onScoreListener != null)
						onScoreListener.onScoreChanged(score);
					if(onClickListener != null)
						onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			Button btnCancel = (Button) layout.findViewById(R.id.btn_dialog_right);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText(R.string.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancel still reports the current score; a caller that wants to discard it
					// must check for BUTTON_NEGATIVE in its click listener.
					if(onScoreListener != null)
						onScoreListener.onScoreChanged(score);
					if(onClickListener != null)
						onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			
			LinearLayout layoutScore = (LinearLayout) layout.findViewById(R.id.layout_dialog_score);
			layoutScore.setVisibility(View.VISIBLE);
			
			layoutScore.setOnTouchListener(mOnTouchListener);
			// Resetting here means each dialog made by this Builder starts at 0.
			score = 0;
			int[] location = new int[2];
			// The row's left edge on screen is read once; later layout changes do not update
			// startX.
			layoutScore.getLocationOnScreen(location);
			startX = location[0];
			moveX = startX;
			scoreX = new ArrayList<Integer>();
			// Drag thresholds: one step per score icon, starting half a step in
			int dX = context.getResources().getInteger(R.integer.dialog_score_dx);
			// Integer division: a step of 41 gives a first threshold of 20, then 61, 102, 143 and
			// 184.
			int threshold = (dX / 2);
			for (int i = 0; i < 5; i++) {
				scoreX.add(threshold);
				threshold += dX;
			}
			
			// Every icon starts off to match the initial score of 0; the touch listener later
			// switches each one on or off.
			viewScore01 = (ImageView) layout.findViewById(R.id.img_dialog_score_01);
			viewScore01.setImageResource(R.drawable.ic_score_02_off);
			viewScore02 = (ImageView) layout.findViewById(R.id.img_dialog_score_02);
			viewScore02.setImageResource(R.drawable.ic_score_02_off);
			viewScore03 = (ImageView) layout.findViewById(R.id.img_dialog_score_03);
			viewScore03.setImageResource(R.drawable.ic_score_02_off);
			viewScore04 = (ImageView) layout.findViewById(R.id.img_dialog_score_04);
			viewScore04.setImageResource(R.drawable.ic_score_02_off);
			viewScore05 = (ImageView) layout.findViewById(R.id.img_dialog_score_05);
			viewScore05.setImageResource(R.drawable.ic_score_02_off);
			viewScore = (TextView) layout.findViewById(R.id.txt_dialog_score);
			viewScore.setText("" + score);
			
			dialog.setContentView(layout);
			// The back key does not close the dialog, so dismissing it is up to the caller's
			// listeners.
			dialog.setCancelable(false);
			return dialog;
		}
	}

	public interface OnScoreListener {
		public void onScoreChanged(int score);
	}
}
