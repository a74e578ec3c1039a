/*
 * Builds a dialog in the dialog_transparent style from dialog_type_free, with an optional title
 * and message and one to three buttons chosen by type. The static show fills a Builder and calls
 * create().show(). create inflates the layout, hides the title or message when it is null, and
 * wires every visible button to the same DialogInterface.OnClickListener with a distinct button
 * code. TYPE_CLOSE gives only the close button, TYPE_ALERT adds the confirm button, and
 * TYPE_CONFIRM adds the cancel button as well.
 */
package com.sellador.godaesang.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sellador.godaesang.R;

public class XDialogCommon extends Dialog {
	private static final String TAG = XDialogCommon.class.getSimpleName();
	public static final int TYPE_CLOSE = 1;
	public static final int TYPE_ALERT = 2;	// left
	public static final int TYPE_CONFIRM = 3;	// right, left

	public XDialogCommon(Context context) {
		super(context);
	}
	public XDialogCommon(Context context, int style) {
		super(context, style);
	}

	/**
	 * The dialog is not returned, so the caller can close it only through the dialog argument
	 * passed to the listener, or by leaving closing to the buttons.
	 */
	public static void show(Context context, int type, String title, String message, DialogInterface.OnClickListener onClickListener) {
		Builder _builder = new Builder(context);
		_builder.setParam(title, message, type);
		_builder.setOnClickListener(onClickListener);
		_builder.create().show();
	}

	/**
	 * Holds the values that create reads. Until setParam is called, type is 0 and title and
	 * message are null, which gives just the close button with both texts hidden.
	 */
	public static class Builder {
		Context context;
		int type;
		String title;
		String message;
		DialogInterface.OnClickListener onClickListener;

		public Builder(Context context) {
			this.context = context;
			this.onClickListener = null;
		}

		public Builder setParam(String title, String message, int type) {
			this.title = title;
			this.message = message;
			this.type = type;
			return this;
		}

		public Builder setOnClickListener(DialogInterface.OnClickListener onListener) {
			this.onClickListener = onListener;
			return this;
		}

		public XDialogCommon create() {
			LayoutInflater _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final XDialogCommon _dialog = new XDialogCommon(context, R.style.dialog_transparent);
			View _layout = _inflater.inflate(R.layout.dialog_type_free, null);
			_dialog.addContentView(_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView _title = (TextView)_layout.findViewById(R.id.txt_dialog_x_title);
			// A null title is made invisible rather than gone, so it still takes up its space in
			// the layout.
			if (title != null) {
				_title.setVisibility(View.VISIBLE);
				_title.setText(title);
			} else {
				_title.setVisibility(View.INVISIBLE);
			}

			TextView _message01 = (TextView)_layout.findViewById(R.id.txt_dialog_x_message);
			if (message != null) {
				_message01.setVisibility(View.VISIBLE);
				_message01.setText(message);
			} else {
				_message01.setVisibility(View.INVISIBLE);
			}

			Button _btnRight = (Button)_layout.findViewById(R.id.btn_dialog_x_right);
			// The cancel button appears only for TYPE_CONFIRM and reports BUTTON_NEGATIVE.
			if (TYPE_CONFIRM == type) {
				_btnRight.setVisibility(View.VISIBLE);
				_btnRight.setText(R.string.btn_cancel);
				_btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back does not cancel the dialog, so a given listener must close it;
						// without one each button dismisses it.
						if (onClickListener != null)
							onClickListener.onClick(_dialog, DialogInterface.BUTTON_NEGATIVE);
						else
							_dialog.dismiss();
					}
				});
			} else {
				_btnRight.setVisibility(View.GONE);
			}

			Button _btnLeft = (Button)_layout.findViewById(R.id.btn_dialog_x_left);
			// The confirm button shows for any type of TYPE_ALERT or above, so both TYPE_ALERT and
			// TYPE_CONFIRM get it; it reports BUTTON_POSITIVE.
			if (TYPE_ALERT <= type) {
				_btnLeft.setVisibility(View.VISIBLE);
				_btnLeft.setText(R.string.btn_confirm);
				_btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickListener != null)
							onClickListener.onClick(_dialog, DialogInterface.BUTTON_POSITIVE);
						else
							_dialog.dismiss();
					}
				});
			} else {
				_btnLeft.setVisibility(View.GONE);
			}

			Button _btnClose = (Button)_layout.findViewById(R.id.btn_dialog_x_close);
			_btnClose.setVisibility(View.VISIBLE);
			// The close button is shown for every type and reports BUTTON_NEUTRAL, so a listener
			// has to handle that code too.
			_btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickListener != null)
						onClickListener.onClick(_dialog, DialogInterface.BUTTON_NEUTRAL);
					else
						_dialog.dismiss();
				}
			});

			// Sets the inflated layout as the dialog's content; the dialog is returned unshown,
			// leaving show to the caller.
			_dialog.setContentView(_layout);
			// With a null listener each button dismisses the dialog.
			_dialog.setCancelable(false);

			return _dialog;
		}
	}
}
