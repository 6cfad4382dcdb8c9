/*
 * Keeps a bitmap's placement as a centre, scales and an angle in radians, and draws it with the
 * matching canvas transforms. contains tests a touch by undoing those transforms, and setBounds
 * takes a drag step's new placement.
 */
package com.dalvaria.turn.photo.effects.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dalvaria.turn.photo.effects.touch.DragHelper.Bounds;

/**
 * A bitmap drawn around its centre, scaled and then rotated.
 */
public class BitmapLayer implements Layer {
	private Bitmap bitmap;
	private float centerX, centerY, scaleX = 1, scaleY = 1, angle;

	public BitmapLayer(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void load(Context context, int x, int y) {
		centerX = x;
		centerY = y;
		scaleX = scaleY = 1;
		angle = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(centerX, centerY);
		// Canvas calls apply to drawn points in reverse order: each point is scaled first, then
		// rotated, then moved to the centre; the angle is stored in radians and converted to
		// degrees here.
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scaleX, scaleY);
		// The half-size offsets put the bitmap's centre at the origin, so scaling and rotation
		// happen around it.
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
		canvas.restore();
	}

	/**
	 * Whether the point lies on the bitmap as drawn: the point is taken back through the move, the
	 * rotation and the scales.
	 */
	public boolean contains(float x, float y) {
		double dx = x - centerX, dy = y - centerY;
		double cos = Math.cos(-angle), sin = Math.sin(-angle);
		double u = (dx * cos - dy * sin) / scaleX;
		// With angle 0, scale 2 and a bitmap 100 px wide, a point 90 px right of the centre gives
		// u = 45 ≤ 50 and is inside.
		double v = (dx * sin + dy * cos) / scaleY;
		return Math.abs(u) <= bitmap.getWidth() / 2f && Math.abs(v) <= bitmap.getHeight() / 2f;
	}

	/**
	 * Takes the centre, and the uniform scale, the separate scales or the angle where the bounds'
	 * flags ask for them.
	 */
	public void setBounds(Bounds bounds) {
		centerX = bounds.getX();
		centerY = bounds.getY();
		if (bounds.isUpdateScale()) {
			scaleX = scaleY = bounds.getScale();
		}
		if (bounds.isUpdateScaleXY()) {
			// Runs after the uniform scale, so when both flags are set the separate scales win.
			scaleX = bounds.getScaleX();
			scaleY = bounds.getScaleY();
		}
		if (bounds.isUpdateAngle()) {
			angle = bounds.getAngle();
		}
	}

	@Override
	public float getCenterX() {
		return centerX;
	}

	@Override
	public float getCenterY() {
		return centerY;
	}

	@Override
	public float getScaleX() {
		return scaleX;
	}

	@Override
	public float getScaleY() {
		return scaleY;
	}

	@Override
	public float getAngle() {
		return angle;
	}
}
