/*
 * Shows a non-cancelable prompt with a title, one message line and three buttons, built from the
 * same dialog_type_fix layout the other dialogs use. show() passes an optional click listener to a
 * Builder. create() fills in the title and message, hides the second message line and the score
 * row, and maps close, confirm and cancel to BUTTON_NEUTRAL, BUTTON_POSITIVE and BUTTON_NEGATIVE.
 */
package com.sellador.godaesang.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellador.godaesang.R;

public class XDialogUserInfo extends Dialog {
	private static final String TAG = XDialogUserInfo.class.getSimpleName();
	public XDialogUserInfo(Context context) {
		super(context);
	}
	
	public XDialogUserInfo(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * The listener may be null; every handler checks it, so with null the buttons do nothing.
	 */
	public static void show(Context context, DialogInterface.OnClickListener listener) {
		Builder builder = new Builder(context);
		builder.setOnClickListener(listener);
		XDialogUserInfo dialog = builder.create();
		dialog.show();
	}
	
	public static class Builder {
		Context context;
		DialogInterface.OnClickListener onClickListener;
		public Builder (Context context) {
			this.context = context;
			this.onClickListener = null;
		}
		
		public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
			this.onClickListener = listener;
			return this;
		}
		
		public XDialogUserInfo create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final XDialogUserInfo dialog = new XDialogUserInfo(context, R.style.dialog_transparent); 
			View layout = inflater.inflate(R.layout.dialog_type_fix, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TextView textTitle = (TextView) layout.findViewById(R.id.txt_dialog_title);
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText(R.string.dialog_title_userinfo);
			
			TextView textMessage01 = (TextView) layout.findViewById(R.id.txt_dialog_message_01);
			textMessage01.setVisibility(View.VISIBLE);
			textMessage01.setText(R.string.dialog_message_userinfo);
			
			TextView textMessage02 = (TextView) layout.findViewById(R.id.txt_dialog_message_02);
			textMessage02.setVisibility(View.GONE);
			
			Button btnClose = (Button) layout.findViewById(R.id.btn_dialog_close);
			btnClose.setVisibility(View.VISIBLE);
			// All three buttons share one listener, which tells them apart by the button code. No
			// handler dismisses the dialog, so the listener must call dismiss() itself to close
			// it.
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(onClickListener != null)
						onClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
				}
			});
			
			Button btnConfirm = (Button) layout.findViewById(R.id.btn_dialog_left);
			btnConfirm.setVisibility(View.VISIBLE);
			btnConfirm.setText(R.string.btn_confirm);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(onClickListener != null)
						onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			
			Button btnCancel = (Button) layout.findViewById(R.id.btn_dialog_right);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText(R.string.btn_cancel);
			// Cancel arrives as BUTTON_NEGATIVE, the only code this dialog sends besides NEUTRAL
			// and POSITIVE.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(onClickListener != null)
						onClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			
			LinearLayout layoutScore = (LinearLayout) layout.findViewById(R.id.layout_dialog_score);
			// The score row of the shared layout is unused here, so it is hidden.
			layoutScore.setVisibility(View.GONE);
			
			dialog.setContentView(layout);
			// The back key does not cancel the dialog; closing it is up to the listener.
			dialog.setCancelable(false);
			return dialog;
		}
		
	}
}
