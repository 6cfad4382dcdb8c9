/*
 * Logs the path and content URI that the media scanner reports once it has finished scanning a
 * file.
 */
package com.dalvaria.turn.photo.effects;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Hears from the media scanner once a saved image is indexed.
 */
class ScanListener implements MediaScannerConnection.OnScanCompletedListener {

	ScanListener(MainActivity activity) {
	}

	public void onScanCompleted(String path, Uri uri) {
		Log.i("ScanListener", "Scanned " + path + " as " + uri);
	}
}
