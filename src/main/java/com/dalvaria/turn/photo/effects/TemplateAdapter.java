/*
 * Gives a Gallery a 100 by 100 thumbnail with a white background for each position, looked up by
 * drawable name, and uses the position itself as both item and id.
 */
package com.dalvaria.turn.photo.effects;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Shows one thumbnail per frame, frame_1 to frame_18; a position indexes MainActivity's frame and
 * mask arrays.
 */
public class TemplateAdapter extends BaseAdapter {
	private Context context;

	public TemplateAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// Fixed at 18, so positions 0..17 map to frame_1..frame_18.
		return 18;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is made on every call; convertView is not reused.
		ImageView image = new ImageView(context);
		image.setImageResource(context.getResources().getIdentifier("frame_" + (position + 1),
				"drawable", context.getPackageName()));
		image.setLayoutParams(new Gallery.LayoutParams(100, 100));
		image.setBackgroundColor(Color.WHITE);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		return image;
	}
}
