/*
 * Lets a view draw its items and read back where each one sits, after load has placed it at a
 * starting point.
 */
package com.dalvaria.turn.photo.effects.layer;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Something drawn on PhotoSortrView, placed by its centre, its x and y scales and its angle in
 * radians.
 */
public interface Layer {

	/**
	 * Centres the layer on (x, y), at scale 1 and angle 0.
	 */
	void load(Context context, int x, int y);

	void draw(Canvas canvas);

	float getCenterX();

	float getCenterY();

	float getScaleX();

	float getScaleY();

	float getAngle();
}
