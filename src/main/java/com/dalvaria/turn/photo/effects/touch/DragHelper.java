/*
 * Tracks the first two fingers of a touch stream in xy. On each down, pointer down or pointer up,
 * begin saves the item's bounds into start, together with the fingers' midpoint and the vector
 * between them. Each move then derives new bounds from that saved start and the current fingers,
 * and hands them to the callback. Restarting from a fresh start whenever a finger comes or goes
 * stops a sudden change of midpoint from moving the item.
 */
package com.dalvaria.turn.photo.effects.touch;

import android.view.MotionEvent;

/**
 * Turns touches into moves of the item under the first finger: one finger drags it, two fingers
 * also scale it and, where its bounds ask for it, rotate it. Angles are in radians.
 */
public class DragHelper<T> {

	/**
	 * The view whose items are moved.
	 */
	public interface Callback<T> {

		/**
		 * @return the topmost item at the point, or null
		 */
		T findItemAt(TouchPoint p);

		/**
		 * Fills bounds with the item's centre, scales and angle, and with what a gesture changes.
		 */
		void applyBounds(Object item, Bounds bounds);

		/**
		 * Reports the touched item, or null when the fingers lift.
		 */
		void onItemDragged(Object item, TouchPoint p);

		/**
		 * Reports the item's new bounds at each step of a gesture.
		 */
		boolean onItemGesture(Object item, Bounds bounds, TouchPoint p);

		/**
		 * @return whether a touch that starts on no item is taken
		 */
		boolean canDrag();
	}

	/**
	 * One instance is reused for every event, so a callback that keeps the point must copy it with
	 * set.
	 */
	public static class TouchPoint {
		private float x, y;

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public void set(TouchPoint p) {
			x = p.x;
			y = p.y;
		}
	}

	/**
	 * An item's centre, uniform scale, x and y scales and angle; the flags say which of
	 * the uniform scale, the separate scales and the angle a gesture changes.
	 */
	public static class Bounds {
		private float x, y, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.x = x;
			this.y = y;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public boolean isUpdateScale() {
			return updateScale;
		}

		public float getScale() {
			return scale;
		}

		public boolean isUpdateScaleXY() {
			return updateScaleXY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public boolean isUpdateAngle() {
			return updateAngle;
		}

		public float getAngle() {
			return angle;
		}
	}

	/**
	 * Finger spans below this many pixels count as this many, so that fingers that start close
	 * together don't scale by a huge factor.
	 */
	private static final float MIN_SPAN = 10f;

	private final Callback<T> callback;
	private final TouchPoint point = new TouchPoint();
	private final Bounds start = new Bounds();
	private final Bounds bounds = new Bounds();
	private T item;
	private float startX, startY, startDx, startDy;
	private final float[] xy = new float[4];

	public DragHelper(Callback<T> callback) {
		this.callback = callback;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// The reported point is always the first pointer, whichever finger acted.
		point.x = ev.getX(0);
		point.y = ev.getY(0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			item = callback.findItemAt(point);
			// A touch on no item is refused unless canDrag allows it; when allowed, later moves
			// are consumed but change nothing.
			if (item == null && !callback.canDrag()) {
				return false;
			}
			callback.onItemDragged(item, point);
			begin(ev, -1);
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			begin(ev, -1);
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifted finger is still in this event; the gesture goes on with the others.
			begin(ev, ev.getActionIndex());
			return true;
		case MotionEvent.ACTION_MOVE:
			return item == null || move(ev);
		default:
			// Up, cancel and any other action end the gesture and report null.
			item = null;
			callback.onItemDragged(null, point);
			return true;
		}
	}

	/**
	 * Starts a step from the item's bounds and the fingers as they are now.
	 */
	private void begin(MotionEvent ev, int lifted) {
		if (item == null) {
			return;
		}
		callback.applyBounds(item, start);
		track(ev, lifted);
		startX = (xy[0] + xy[2]) / 2;
		startY = (xy[1] + xy[3]) / 2;
		startDx = xy[2] - xy[0];
		startDy = xy[3] - xy[1];
	}

	private boolean move(MotionEvent ev) {
		// Every move is computed from start, so each ratio and angle difference is measured from
		// where this step began.
		float scale = start.scale, scaleX = start.scaleX, scaleY = start.scaleY, angle = start.angle;
		if (track(ev, -1) == 2) {
			float dx = xy[2] - xy[0], dy = xy[3] - xy[1];
			if (start.updateScale) {
				// Fingers 100 px apart at the start and 200 px apart now double the scale; fingers
				// that start 2 px apart and spread to 100 px scale by 10, not 50, because 2 counts
				// as 10.
				scale *= span((float) Math.hypot(dx, dy)) / span((float) Math.hypot(startDx, startDy));
			}
			if (start.updateScaleXY) {
				// With the fingers level at the start, startDy counts as 10, so scaleY changes
				// only once the fingers are more than 10 px apart vertically.
				scaleX *= span(dx) / span(startDx);
				scaleY *= span(dy) / span(startDy);
			}
			if (start.updateAngle) {
				// Adds the turn of the finger vector: going from level to straight down adds π/2.
				angle += (float) (Math.atan2(dy, dx) - Math.atan2(startDy, startDx));
			}
		}
		// The centre moves by the shift of the fingers' midpoint; with one finger, the midpoint is
		// that finger.
		bounds.set(start.x + (xy[0] + xy[2]) / 2 - startX, start.y + (xy[1] + xy[3]) / 2 - startY,
				start.updateScale, scale, start.updateScaleXY, scaleX, scaleY, start.updateAngle, angle);
		return callback.onItemGesture(item, bounds, point);
	}

	private static float span(float d) {
		return Math.max(Math.abs(d), MIN_SPAN);
	}

	/**
	 * Puts the first two fingers other than the lifted one in xy, the second on the first when
	 * there is one finger only.
	 *
	 * @return how many fingers are in xy
	 */
	private int track(MotionEvent ev, int lifted) {
		int n = 0;
		// Stops at two fingers, so any further fingers are ignored.
		for (int i = 0; i < ev.getPointerCount() && n < 2; i++) {
			if (i != lifted) {
				xy[2 * n] = ev.getX(i);
				xy[2 * n + 1] = ev.getY(i);
				n++;
			}
		}
		// Copying the single finger makes the midpoint equal to it and the vector zero.
		if (n == 1) {
			xy[2] = xy[0];
			xy[3] = xy[1];
		}
		return n;
	}
}
