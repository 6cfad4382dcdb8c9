/*
 * Links the bold checkbox to TextActivity: checking it styles the range from boldStart to boldEnd,
 * and unchecking it marks bold as off and removes the bold span.
 */
package com.dalvaria.turn.photo.effects.text;

import android.view.View;
import android.widget.CheckBox;

class BoldToggleListener implements View.OnClickListener {
	private final TextActivity activity;

	BoldToggleListener(TextActivity txtActivity) {
		this.activity = txtActivity;
	}

	@Override
	public void onClick(View v) {
				
		// The clicked view must be a CheckBox, or the cast throws.
		if(((CheckBox)v).isChecked()){
			
			// The flag is set before applyBold runs, so that call sees the new state.
			activity.boldOff = false;
			TextActivity.applyBold(activity, activity.boldStart, activity.boldEnd);
		
		} else {
			
			activity.boldOff = true;
			// Passing start as both bounds gives a zero-length range.
			TextActivity.applyBold(activity, activity.boldStart, activity.boldStart);
		
		}
				
	}
}
