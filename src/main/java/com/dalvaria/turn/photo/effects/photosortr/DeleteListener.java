package com.dalvaria.turn.photo.effects.photosortr;

import android.content.DialogInterface;

class DeleteListener implements DialogInterface.OnClickListener {

	private final PhotoSortrView activity;

	DeleteListener(PhotoSortrView photoSortr) {
		activity = photoSortr;
	}

	public void onClick(DialogInterface dialog, int id) {
		// Removes the topmost layer under the point last stored by a drag or gesture callback.
		activity.items.remove(activity.findItemAt(activity.p));
		activity.invalidate();
	}
}
