/*
 * Shows a non-cancelable notice built from the shared dialog_type_fix layout, whose second message
 * line embeds a slang string supplied by the caller. show() puts the string and an optional click
 * listener into a Builder, and create() configures the layout. The title, the right-hand button
 * and the score row are hidden, leaving two message lines, a close button and a confirm button.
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

public class XDialogSlang extends Dialog {
	private static final String TAG = XDialogSlang.class.getSimpleName();
	public XDialogSlang(Context context) {
		super(context);
	}
	
	public XDialogSlang(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * The string is stored before create() runs, and create() is where it gets formatted into the
	 * message.
	 */
	public static void show(Context context, String strSlang, DialogInterface.OnClickListener listener) {
		Builder builder = new Builder(context);
		builder.setOnClickListener(listener);
		builder.setSlang(strSlang);
		XDialogSlang dialog = builder.create();
		dialog.show();
	}
	
	public static class Builder {
		Context context;
		DialogInterface.OnClickListener onClickListener;
		String strSlang;
		public Builder (Context context) {
			this.context = context;
			this.strSlang = null;
			this.onClickListener = null;
		}
		
		public Builder setSlang(String strSlang) {
			this.strSlang = strSlang;
			return this;
		}
		
		public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
			this.onClickListener = listener;
			return this;
		}
		
		public XDialogSlang create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final XDialogSlang dialog = new XDialogSlang(context, R.style.dialog_transparent); 
			View layout = inflater.inflate(R.layout.dialog_type_fix, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TextView textTitle = (TextView) layout.findViewById(R.id.txt_dialog_title);
			textTitle.setVisibility(View.GONE);
			
			TextView textMessage01 = (TextView) layout.findViewById(R.id.txt_dialog_message_01);
			textMessage01.setVisibility(View.VISIBLE);
			textMessage01.setText(R.string.dialog_message_slang_01);
			
			TextView textMessage02 = (TextView) layout.findViewById(R.id.txt_dialog_message_02);
			textMessage02.setVisibility(View.VISIBLE);
			// getString(id, args) formats the resource with strSlang as its argument, so
			// setSlang() must be called before create() for the value to appear.
			textMessage02.setText(context.getResources().getString(R.string.dialog_message_slang_02, this.strSlang));
			
			Button btnClose = (Button) layout.findViewById(R.id.btn_dialog_close);
			btnClose.setVisibility(View.VISIBLE);
			// Close reports BUTTON_NEUTRAL and confirm reports BUTTON_POSITIVE; neither handler
			// dismisses the dialog, so the listener has to.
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
			// With the right button gone, this dialog never reports BUTTON_NEGATIVE.
			btnCancel.setVisibility(View.GONE);
			
			LinearLayout layoutScore = (LinearLayout) layout.findViewById(R.id.layout_dialog_score);
			layoutScore.setVisibility(View.GONE);
			
			dialog.setContentView(layout);
			// The back key does not cancel the dialog, so closing it rests on the click listener.
			dialog.setCancelable(false);
			return dialog;
		}
		
	}
}
