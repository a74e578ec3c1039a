/*
 * Binds a plain string array to the given row layout through ArrayAdapter, one row per string.
 */
package com.sellador.godaesang.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The region spinners' adapter: one row of text per name.
 */
public class AdapterSpinner extends ArrayAdapter<String> {

	public AdapterSpinner(Context context, int layout, String[] items) {
		super(context, layout, items);
	}
}
