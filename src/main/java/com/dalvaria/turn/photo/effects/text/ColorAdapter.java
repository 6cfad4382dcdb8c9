/*
 * Supplies one square colour swatch for each entry of a string-array resource of colour strings.
 * The position serves as both the item and the id.
 */
package com.dalvaria.turn.photo.effects.text;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalvaria.turn.photo.effects.R;

public class ColorAdapter extends BaseAdapter {
	  private Context context;
	  public String[] colors;
	  public ColorAdapter(Context context) {
	    this.context = context;
	    colors = context.getResources().getStringArray(R.array.colorArray);
	  }
	  
	  public int getCount() {
	    return colors.length;
	  }

	  public Object getItem(int position) {
	    return position;
	  }

	  public long getItemId(int position) {
	    return position;
	  }

	  public View getView(int position, View convertView, ViewGroup parent) {
	    // A new view is created on every call; convertView is not reused.
	    ImageView image = new ImageView(context);
	    	image.setLayoutParams(new Gallery.LayoutParams(100, 100));
	    	image.setScaleType(ImageView.ScaleType.FIT_XY);
	    	// Color.parseColor throws IllegalArgumentException for an entry it cannot parse.
	    	image.setBackgroundColor(Color.parseColor(colors[position]));
	    
	    return image;
	  }
	  
	  

}
