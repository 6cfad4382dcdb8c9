package com.dalvaria.turn.photo.effects.text;

import android.view.View;
import android.widget.CheckBox;

class SecondOptionToggleListener implements View.OnClickListener {
	private final TextActivity activity;


	SecondOptionToggleListener(TextActivity txtActivity) {
		this.activity = txtActivity;
	}

	@Override
	public void onClick(View v) {
				
		if(((CheckBox)v).isChecked()){
			
			// The flag is set before applySecondOption runs, so that call sees the new state.
			activity.secondOptionOff = false;
			TextActivity.applySecondOption(activity, activity.secondOptionStart, activity.secondOptionEnd);
		
		} else {
			
			activity.secondOptionOff = true;
			// Passing start as both bounds gives a zero-length range.
			TextActivity.applySecondOption(activity, activity.secondOptionStart, activity.secondOptionStart);
		
		}
				
	}
}
