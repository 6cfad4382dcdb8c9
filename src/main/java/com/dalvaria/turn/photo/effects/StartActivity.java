/*
 * Asks the system for an image, copies the chosen content into a private file and starts
 * MainActivity with that file's path, then finishes whatever the outcome.
 */
package com.dalvaria.turn.photo.effects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The launcher: asks for a photo, copies it into a file of the app and opens the editor on it.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a first creation, so a recreated activity does not ask again.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick just closes the app.
		if (resultCode == RESULT_OK) {
			// The fixed name means each pick replaces the previous copy.
			File photo = new File(getFilesDir(), "picked.jpg");
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
				startActivity(new Intent(this, MainActivity.class).putExtra("ImageUri",
						photo.getAbsolutePath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on success, on a failed copy and on cancel, so this screen closes either way.
		finish();
	}
}
