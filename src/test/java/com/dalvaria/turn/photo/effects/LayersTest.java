/*
 * Drives the layer sorter view with synthetic MotionEvents and checks where layers are drawn,
 * which layer a touch picks, and how drags and two-finger gestures change a layer's centre, scale
 * and angle. Each test opens a fresh editor and presses the text button before any touch. Layers
 * live in the static MainActivity.layers list, which Photos clears. A DPAD_CENTER key switches the
 * pinch mode from uniform scale with rotation to separate x and y scales, and then to uniform
 * scale alone.
 */
package com.dalvaria.turn.photo.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import com.dalvaria.turn.photo.effects.layer.Layer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersTest {
	/**
	 * Pointer index 1 is packed into the action's index bits, so these mark the second finger
	 * going up or down.
	 */
	private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private MainActivity editor;
	private View sorter;
	/**
	 * Advanced by 50 ms on every event, so event times only ever increase.
	 */
	private long time = SystemClock.uptimeMillis();

	@Before
	public void openTextMode() throws Exception {
		editor = Photos.openEditor();
		editor.findViewById(R.id.btn_text).performClick();
		sorter = editor.findViewById(R.id.photoSorter);
	}

	private Layer add(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		bitmap.eraseColor(color);
		MainActivity.addLayer(bitmap);
		// addLayer appends, so the new layer is the list's last entry.
		return MainActivity.layers.get(MainActivity.layers.size() - 1);
	}

	@Test
	public void layersShowCentredInListOrder() {
		add(Color.RED, 40, 20);
		// A lone layer sits at half the screen's 320 x 470, several at a third.
		assertEquals(Color.RED, drawn().getPixel(160, 235));
		// The 40 px layer spans x 140 to 180, so 135 lies outside it and stays transparent.
		assertEquals(0, drawn().getPixel(135, 235));
		add(Color.BLUE, 20, 10);
		Bitmap drawn = drawn();
		// Both layers centre at (106,156), a third of 320 x 470; blue, added later, draws over red
		// at the centre, and red shows at 121, past blue's right edge at 116.
		assertEquals(Color.BLUE, drawn.getPixel(106, 156));
		assertEquals(Color.RED, drawn.getPixel(121, 156));
	}

	private Bitmap drawn() {
		Bitmap bitmap = Bitmap.createBitmap(sorter.getWidth(), sorter.getHeight(), Config.ARGB_8888);
		sorter.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void gesturesFollowEachMode() {
		Layer layer = add(Color.RED, 40, 20);
		touch(MotionEvent.ACTION_DOWN, 160, 235);
		touch(MotionEvent.ACTION_MOVE, 180, 245);
		touch(MotionEvent.ACTION_UP, 180, 245);
		// The drag shifts the centre by the finger's (20,10) and leaves scale and angle alone.
		assertBounds(layer, 180, 245, 1, 1, 0);

		// Uniform scale with rotation: the fingers' span doubles and turns a quarter.
		pinch(170, 245, 190, 245, 180, 235, 180, 275);
		// A span of 20 across becomes 40 upright, giving scale 2 and angle pi/2; the centre
		// follows the finger midpoint from (180,245) to (180,255).
		assertBounds(layer, 180, 255, 2, 2, Math.PI / 2);

		// Separate x and y scales, no rotation.
		assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		// The x gap grows from 20 to 60 while the y gap stays 20, so x scale 2 becomes 6 and y
		// stays 2; the midpoint is (180,265) before and after, so the centre stays put.
		pinch(170, 255, 190, 275, 150, 255, 210, 275);
		assertBounds(layer, 180, 255, 6, 2, Math.PI / 2);

		// Uniform scale alone, from the mean of both scales.
		editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		// The mean of 6 and 2 is 4, and the span doubling from 20 to 40 gives 8; the fingers turn
		// a quarter, yet the angle stays pi/2, so this mode ignores rotation.
		pinch(170, 265, 190, 265, 180, 245, 180, 285);
		assertBounds(layer, 180, 255, 8, 8, Math.PI / 2);
	}

	private void pinch(float x0, float y0, float x1, float y1, float toX0, float toY0, float toX1, float toY1) {
		// First finger down, second down, both move once, second lifts, first lifts; the second
		// finger starts at (x1,y1).
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(POINTER_DOWN, x0, y0, x1, y1);
		touch(MotionEvent.ACTION_MOVE, toX0, toY0, toX1, toY1);
		touch(POINTER_UP, toX0, toY0, toX1, toY1);
		touch(MotionEvent.ACTION_UP, toX0, toY0);
	}

	private static void assertBounds(Layer layer, float x, float y, float scaleX, float scaleY, double angle) {
		assertEquals(x, layer.getCenterX(), 0.01);
		assertEquals(y, layer.getCenterY(), 0.01);
		assertEquals(scaleX, layer.getScaleX(), 0.01);
		assertEquals(scaleY, layer.getScaleY(), 0.01);
		assertEquals(angle, layer.getAngle(), 0.01);
	}

	@Test
	public void touchTakesTopmostLayerAndBringsItUp() {
		Layer big = add(Color.RED, 100, 100), small = add(Color.BLUE, 20, 20);
		// Only the big layer covers (136,156), since small spans 96 to 116; the tap lifts big to
		// the top, index 1.
		touch(MotionEvent.ACTION_DOWN, 136, 156);
		touch(MotionEvent.ACTION_UP, 136, 156);
		assertSame(big, MainActivity.layers.get(1));

		// Both layers cover (106,156); big, now topmost, is dragged 10 px while small stays where
		// it was.
		touch(MotionEvent.ACTION_DOWN, 106, 156);
		touch(MotionEvent.ACTION_MOVE, 116, 156);
		touch(MotionEvent.ACTION_UP, 116, 156);
		assertEquals(116, big.getCenterX(), 0.01);
		assertEquals(106, small.getCenterX(), 0.01);
	}

	@Test
	public void doubleTapOffersToDeleteTappedLayer() {
		add(Color.RED, 100, 100);
		Layer small = add(Color.BLUE, 20, 20);
		// Cancelling the first dialog must keep both layers.
		doubleTap(136, 156).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, MainActivity.layers.size());
		// The second double tap hits only the big layer, so deleting it leaves small alone at
		// index 0.
		AlertDialog dialog = doubleTap(136, 156);
		assertEquals("Delete", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MainActivity.layers.size());
		assertSame(small, MainActivity.layers.get(0));
	}

	private AlertDialog doubleTap(float x, float y) {
		for (int i = 0; i < 2; i++) {
			// Four events 50 ms apart make two taps on one spot.
			touch(MotionEvent.ACTION_DOWN, x, y);
			touch(MotionEvent.ACTION_UP, x, y);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void outsideTextModeTouchesPassThrough() {
		Layer layer = add(Color.RED, 40, 20);
		// With textMode off, the sorter declines the touch and the move leaves the layer where it
		// was.
		MainActivity.textMode = false;
		assertFalse(touch(MotionEvent.ACTION_DOWN, 160, 235));
		touch(MotionEvent.ACTION_MOVE, 180, 245);
		assertBounds(layer, 160, 235, 1, 1, 0);
		MainActivity.textMode = true;
		// Even in text mode, a touch away from every layer is declined.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 10, 10));
	}

	private boolean touch(int action, float... xy) {
		// xy holds x,y pairs; pointer i gets id i and the i-th pair.
		PointerProperties[] properties = new PointerProperties[xy.length / 2];
		PointerCoords[] coords = new PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		time += 50;
		// Down time and event time are equal; the result says whether the sorter consumed the
		// event.
		return sorter.dispatchTouchEvent(MotionEvent.obtain(time, time, action, properties.length,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
