/*
 * Deletes the topmost layer under the view's last recorded touch point when the dialog button is
 * pressed, then redraws the view.
 */
package com.dalvaria.turn.photo.effects.photosortr;

import android.content.DialogInterface;

class DeleteListener implements DialogInterface.OnClickListener {

	private final PhotoSortrView view;

	DeleteListener(PhotoSortrView photoSortr) {
		view = photoSortr;
	}

	public void onClick(DialogInterface dialog, int id) {
		view.items.remove(view.findItemAt(view.p));
		view.invalidate();
	}
}
