/*
 * Links the italic checkbox to TextActivity: checking it styles the range from italicStart to
 * italicEnd, and unchecking it marks italic as off and removes the italic span.
 */
package com.dalvaria.turn.photo.effects.text;

import android.view.View;
import android.widget.CheckBox;

class ItalicToggleListener implements View.OnClickListener {
	private final TextActivity activity;


	ItalicToggleListener(TextActivity txtActivity) {
		this.activity = txtActivity;
	}

	@Override
	public void onClick(View v) {
				
		// The clicked view must be a CheckBox, or the cast throws.
		if(((CheckBox)v).isChecked()){
			
			// The flag is set before applyItalic runs, so that call sees the new state.
			activity.italicOff = false;
			TextActivity.applyItalic(activity, activity.italicStart, activity.italicEnd);
		
		} else {
			
			activity.italicOff = true;
			// Passing start as both bounds gives a zero-length range.
			TextActivity.applyItalic(activity, activity.italicStart, activity.italicStart);
		
		}
				
	}
}
