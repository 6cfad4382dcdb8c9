/*
 * Lays out a CropOverlay at 320 x 470, draws it into a bitmap and samples pixels inside the box,
 * in the shaded surround and along the dashed top edge.
 */
package com.dalvaria.turn.photo.effects.photosortr;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropOverlayTest {

	@Test
	public void drawsCentredBoxWithDashedBorderAndShadedOutside() {
		CropOverlay overlay = new CropOverlay(RuntimeEnvironment.getApplication(), null);
		overlay.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
		overlay.layout(0, 0, 320, 470);
		Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(bitmap));

		// A 200 x 150 box from (60, 160) to (260, 310), its border 4 px on and 8 px off.
		assertEquals(0, bitmap.getPixel(160, 235));
		assertEquals(0x99000000, bitmap.getPixel(10, 10));
		assertEquals(0x99000000, bitmap.getPixel(30, 235));
		assertEquals(0x99000000, bitmap.getPixel(160, 400));
		assertEquals(0xFFFFFFFF, bitmap.getPixel(61, 161));
		// Along y=161 the dash at x=61 is white, x=67 falls in the 8 px gap, and x=73 lies in the
		// next dash.
		assertEquals(0, bitmap.getPixel(67, 161));
		assertEquals(0xFFFFFFFF, bitmap.getPixel(73, 161));
	}
}
