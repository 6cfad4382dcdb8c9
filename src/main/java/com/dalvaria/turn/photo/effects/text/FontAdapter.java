/*
 * Supplies a 100×100 "Aa" preview for each font path in a string-array resource. Each preview is
 * drawn in a typeface loaded from the app's assets.
 */
package com.dalvaria.turn.photo.effects.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvaria.turn.photo.effects.R;

public class FontAdapter extends BaseAdapter {
	Context context;
	/**
	 * Static, so each new adapter replaces the paths seen by every instance.
	 */
	public static String[] fontPaths;
	public TextView previewView;
	/**
	 * These fields hold only the preview and typeface from the latest getView call.
	 */
	public Typeface typeface;

	public FontAdapter(Context ctx) {
		this.context = ctx;
		fontPaths = ctx.getResources().getStringArray(R.array.FontFamily);
	}

	@Override
	public int getCount() {
		return fontPaths.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is restyled in full below, so no setting from its earlier position
		// carries over.
		if (convertView == null)
			previewView = new TextView(context);
		else
			previewView = (TextView) convertView;

		// The typeface is loaded from assets again on every call. createFromAsset throws if the
		// path cannot be read.
		typeface = Typeface.createFromAsset(context.getAssets(),
				fontPaths[position]);
		previewView.setTypeface(typeface);
		previewView.setText("Aa");
		previewView.setPadding(6, 6, 6, 6);
		previewView.setTextColor(Color.BLACK);
		previewView.setBackgroundColor(Color.WHITE);
		previewView.setGravity(Gravity.CENTER);
		previewView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		previewView.setWidth(100);
		previewView.setHeight(100);

		return previewView;

	}
}
