/*
 * Closes the dialog when clicked; the view passed to the constructor is not stored.
 */
package com.dalvaria.turn.photo.effects.photosortr;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	DismissListener(PhotoSortrView photoSortr) {
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
