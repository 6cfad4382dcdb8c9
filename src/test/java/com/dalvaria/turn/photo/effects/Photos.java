/*
 * Everything here uses the Robolectric application context: files go to its cache directory and
 * URIs to its shadow content resolver. editor() is the way in for tests, because it clears the
 * static layer list, which outlives each activity.
 */
package com.dalvaria.turn.photo.effects;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photos made on the fly, offered to a pick, and the editor opened on them as the launcher does.
 */
public final class Photos {

	/**
	 * Red grows to the right and green downwards; a blue square sits in the middle.
	 */
	static File make(String name, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The square holds pixels within an eighth of each side from the centre; on 400 x
				// 300 that is x 151 to 249 and y 113 to 187.
				boolean square = Math.abs(x - width / 2) < width / 8 && Math.abs(y - height / 2) < height / 8;
				// Integer division takes red from 0 at x=0 to 254 in the last of 400 columns; blue
				// stays 60 outside the square.
				bitmap.setPixel(x, y, square ? Color.BLUE : Color.rgb(255 * x / width, 255 * y / height, 60));
			}
		}
		return save(name, bitmap);
	}

	static File solid(String name, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Config.ARGB_8888);
		bitmap.eraseColor(color);
		return save(name, bitmap);
	}

	private static File save(String name, Bitmap bitmap) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// Reusing a name overwrites the earlier file.
		File file = new File(context.getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so a decoded photo has exactly these pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * A content URI that a pick hands back, reading the file.
	 */
	static Intent picked(File photo) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		Uri uri = Uri.parse("content://media/external/images/" + photo.getName());
		// Robolectric's resolver hands this one stream back when the URI is opened.
		shadowOf(context.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
		return new Intent().setData(uri);
	}

	static ActivityController<MainActivity> editor() throws IOException {
		// layers is static, so it is cleared before each new editor to keep tests apart.
		MainActivity.layers.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("ImageUri", make("photo", 400, 300).getAbsolutePath());
		// setup() drives the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	public static MainActivity openEditor() throws IOException {
		return editor().get();
	}

	static Bitmap background(View view) {
		// A view whose background is not a BitmapDrawable throws ClassCastException here.
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}
}
