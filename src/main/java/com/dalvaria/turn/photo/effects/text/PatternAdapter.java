/*
 * Shows a fixed set of sixteen drawable patterns in a Gallery, one 100×100 image each. The
 * position serves as both the item and the id. getView returns a new image view each time and
 * ignores convertView.
 */
package com.dalvaria.turn.photo.effects.text;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalvaria.turn.photo.effects.R;

public class PatternAdapter extends BaseAdapter {
	    private Context context;
	    /**
	     * The order of this array sets each pattern's position, and its length of sixteen is the
	     * count.
	     */
	    private Integer[] patterns = {R.drawable.bg_pattern_01, R.drawable.bg_pattern_02, R.drawable.bg_pattern_03, R.drawable.bg_pattern_04, R.drawable.bg_pattern_05, R.drawable.bg_pattern_06, R.drawable.bg_pattern_07, R.drawable.bg_pattern_08, R.drawable.bg_pattern_09, R.drawable.bg_pattern_010, R.drawable.bg_pattern_011, R.drawable.bg_pattern_012, R.drawable.bg_pattern_013, R.drawable.bg_pattern_014, R.drawable.bg_pattern_015,R.drawable.bg_pattern_016};
	    
	    public PatternAdapter(Context c){
	        context = c;
	    }

	    @Override
	    public int getCount() {
	        return patterns.length;
	    }

	    @Override
	    public Object getItem(int position) {
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ImageView imageView = new ImageView(context);
	        // The position indexes the array directly, so it must be below sixteen.
	        imageView.setImageResource(patterns[position]);
	        imageView.setLayoutParams(new Gallery.LayoutParams(100, 100));
	        // The white background shows through any transparent parts of the pattern drawable.
	        imageView.setBackgroundColor(Color.WHITE);
	        // FIT_XY stretches each pattern to fill the full 100×100 cell, without keeping its
	        // aspect ratio.
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        return imageView;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        return 0;
	    }

	    @Override
	    public int getViewTypeCount() {
	        return 0;
	    }

	    @Override
	    public boolean hasStableIds() {
	        return false;
	    }

	    @Override
	    public boolean isEmpty() {
	        return false;
	    }

	    /**
	     * Observers are not stored.
	     */
	    @Override
	    public void registerDataSetObserver(DataSetObserver observer) {

	    }

	    @Override
	    public void unregisterDataSetObserver(DataSetObserver observer) {

	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	
	        return null;
	    }
	}
