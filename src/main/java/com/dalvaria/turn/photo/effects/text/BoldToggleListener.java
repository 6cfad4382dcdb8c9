package com.dalvaria.turn.photo.effects.text;

import android.view.View;
import android.widget.CheckBox;

class OptionToggleListener implements View.OnClickListener {
	private final TextActivity activity;

	OptionToggleListener(TextActivity txtActivity) {
		this.activity = txtActivity;
	}

	@Override
	public void onClick(View v) {
				
		if(((CheckBox)v).isChecked()){
			
			// The flag is set before applyFirstOption runs, so that call sees the new state.
			activity.firstOptionOff = false;
			TextActivity.applyFirstOption(activity, activity.firstOptionStart, activity.firstOptionEnd);
		
		} else {
			
			activity.firstOptionOff = true;
			// Passing start as both bounds gives a zero-length range.
			TextActivity.applyFirstOption(activity, activity.firstOptionStart, activity.firstOptionStart);
		
		}
				
	}
}
