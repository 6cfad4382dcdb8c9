/*
 * Checks the editor's filter panel and the ImageFilters pixel rules under Robolectric with native
 * graphics, so bitmaps hold real pixels. The UI tests open an editor through Photos, run filter
 * tasks inline and then drain the main looper before reading the layers' backgrounds. The direct
 * tests feed tiny bitmaps to ImageFilters and compare exact colours. Filters return new bitmaps,
 * so each source must still read its first colours afterwards.
 */
package com.dalvaria.turn.photo.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersTest {
	/**
	 * JUnit builds a fresh test instance for each test method, so no filter state carries from one
	 * test to the next.
	 */
	private final ImageFilters filters = new ImageFilters();

	@Test
	public void filterPanelShowsPreviewsOfForeground() throws Exception {
		MainActivity editor = Photos.openEditor();
		editor.findViewById(R.id.btn_frame).performClick();
		editor.findViewById(R.id.btn_filter).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.filterGallery).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.inside_outside_layout).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.seekbarLayout).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.templateGallery).getVisibility());
		// The gallery's first child is the container holding one ImageView per preview; a drawable
		// that is not a BitmapDrawable would fail the cast below.
		ViewGroup previews = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.filterGallery)).getChildAt(0);
		assertEquals(21, previews.getChildCount());
		for (int i = 0; i < 21; i++) {
			Bitmap preview = ((BitmapDrawable) ((ImageView) previews.getChildAt(i)).getDrawable()).getBitmap();
			assertEquals(120, preview.getWidth());
			assertEquals(120, preview.getHeight());
		}
	}

	@Test
	public void outsideModeFiltersMaskedLayerAndLaterFrames() throws Exception {
		// AsyncTask work runs inline on the calling thread, and the later idle() runs whatever it
		// posted to the main looper, so the filter has fully finished before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity editor = Photos.openEditor();
		Bitmap photo = editor.originalBitmap;
		Object foreground = editor.findViewById(R.id.imageView1).getBackground();
		editor.buttonClicked(editor.findViewById(R.id.effect_invert));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		// Subtracting the masked RGB from 0xFFFFFFFF keeps alpha at 0xFF and turns each channel c
		// into 255 - c; no channel exceeds 0xFF, so no borrow crosses channels.
		int inverted = 0xFFFFFFFF - (photo.getPixel(5, 5) & 0xFFFFFF);
		assertEquals(inverted, editor.resultBitmap.getPixel(5, 5));
		assertEquals(inverted, Photos.background(editor.findViewById(R.id.masklayout)).getPixel(5, 5));
		// The foreground view's background must be the very same object, so outside mode leaves
		// the foreground untouched.
		assertSame(foreground, editor.findViewById(R.id.imageView1).getBackground());
		// A later item pick at position 2 must leave the masked layer still showing the inverted
		// pixel.
		editor.onItemClick(null, null, 2, 2);
		assertEquals(inverted, Photos.background(editor.findViewById(R.id.masklayout)).getPixel(5, 5));
	}

	@Test
	public void insideModeFiltersForegroundOnly() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity editor = Photos.openEditor();
		// Picking a solid red foreground gives the inside-mode filter a picture distinct from the
		// photo.
		EditorTest.pick(editor, R.id.btn_gallery_forground, Activity.RESULT_OK, Photos.picked(Photos.solid("red", Color.RED)));
		View inside = editor.findViewById(R.id.btn_inside), outside = editor.findViewById(R.id.btn_outside);
		inside.performClick();
		// Pressing inside swaps the two buttons' art to hover and normal; the clicks at the end
		// check the reverse.
		assertTrue(sameArt(inside, R.drawable.btn_inside_hover));
		assertTrue(sameArt(outside, R.drawable.btn_outside_normal));
		Object masked = editor.findViewById(R.id.masklayout).getBackground();
		Bitmap result = editor.resultBitmap;
		editor.buttonClicked(editor.findViewById(R.id.effect_grayscale));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		View foreground = editor.findViewById(R.id.imageView1);
		// Equal red and green at (5,5) is taken as the sign of grey output, and that grey must
		// also differ from the photo's own pixel there.
		int grey = Photos.background(foreground).getPixel(5, 5);
		assertEquals(Color.red(grey), Color.green(grey));
		assertNotEquals(editor.originalBitmap.getPixel(5, 5), grey);
		// The view shows the filtered picture, not the picked one over it.
		Bitmap shown = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Config.ARGB_8888);
		foreground.draw(new Canvas(shown));
		// Sampling (160,160) assumes the foreground view is laid out at least 161 px each way.
		assertEquals(grey, shown.getPixel(160, 160));
		// The same objects before and after show that inside mode leaves the mask layer and
		// resultBitmap alone.
		assertSame(masked, editor.findViewById(R.id.masklayout).getBackground());
		assertSame(result, editor.resultBitmap);
		outside.performClick();
		assertTrue(sameArt(inside, R.drawable.btn_inside_normal));
		assertTrue(sameArt(outside, R.drawable.btn_outside_hover));
	}

	private static boolean sameArt(View view, int id) {
		// sameAs compares size, config and every pixel, so the current background must match the
		// resource art exactly; getDrawable(id, null) loads it with no theme.
		return Photos.background(view).sameAs(((BitmapDrawable) view.getResources().getDrawable(id, null)).getBitmap());
	}

	@Test
	public void colourRulesKeepAlphaClampAndLeaveSource() {
		// Pixel (0,0) is (250,100,20) and (1,0) is (10,200,60), both near the channel limits so
		// that clamping shows.
		Bitmap src = pixels(Color.rgb(250, 100, 20), Color.rgb(10, 200, 60));
		// Invert: 255-250=5, 255-100=155, 255-20=235.
		assertEquals(Color.rgb(5, 155, 235), filters.applyInvert(src).getPixel(0, 0));
		// Brightness 80 is added to each channel: 330 clamps to 255, then 180 and 100.
		assertEquals(Color.rgb(255, 180, 100), filters.applyBrightness(src, 80).getPixel(0, 0));
		// Shading keeps only the channels present in the shade: yellow has no blue, so 20 drops to
		// 0 while red and green stay.
		assertEquals(Color.rgb(250, 100, 0), filters.applyShading(src, Color.YELLOW).getPixel(0, 0));
		// Depth 32 takes each channel down to a multiple of 32: 10 to 0, 200 to 192, 60 to 32.
		assertEquals(Color.rgb(0, 192, 32), filters.decreaseColorDepth(src, 32).getPixel(1, 0));
		// Contrast 70 drives every channel of (10,200,60) to a limit, leaving (0,255,0).
		assertEquals(Color.rgb(0, 255, 0), filters.applyContrast(src, 70).getPixel(1, 0));
		assertEquals(Color.rgb(136, 136, 136), filters.applyGrayscale(src).getPixel(0, 0));
		assertEquals(Color.rgb(151, 142, 137), filters.applySepiaToning(src, 10, 1.5, .6, .12).getPixel(0, 0));
		// A bright source pixel turns white, while the darker (200,30,30) turns black.
		assertEquals(Color.WHITE, filters.applyBlackFilter(src).getPixel(0, 0));
		assertEquals(Color.BLACK, filters.applyBlackFilter(pixels(Color.rgb(200, 30, 30))).getPixel(0, 0));
		// Saturation 1 doubles each channel's distance to grey; gamma 1.8 lifts the dark channels.
		assertEquals(Color.rgb(0, 255, 0), filters.applySaturation(src, 1).getPixel(1, 0));
		assertEquals(Color.rgb(252, 152, 62), filters.applyGamma(src, 1.8, 1.8, 1.8).getPixel(0, 0));
		// A turn of 120 degrees takes pure red to a green of about its luminance.
		assertEquals(Color.rgb(0, 113, 0), filters.applyTint(pixels(Color.RED), 120).getPixel(0, 0));
		// The source still reads its first colour, so no filter wrote into it.
		assertEquals(Color.rgb(250, 100, 20), src.getPixel(0, 0));
		// Alpha 128 survives invert, so only RGB is changed.
		assertEquals(128, Color.alpha(filters.applyInvert(pixels(Color.argb(128, 250, 100, 20))).getPixel(0, 0)));
	}

	@Test
	public void convolutionsWeighTheNeighbours() {
		// Grey 100 with a bright middle pixel; edges repeat.
		Bitmap src = Bitmap.createBitmap(5, 5, Config.ARGB_8888);
		src.eraseColor(Color.rgb(100, 100, 100));
		src.setPixel(2, 2, Color.rgb(200, 200, 200));
		Bitmap emboss = filters.applyEmboss(src), engrave = filters.applyEngrave(src);
		Bitmap meanRemoval = filters.applyMeanRemoval(src), smooth = filters.applySmooth(src, 100);
		// Centre (2,2) saturates at 255 in emboss, engrave and mean removal; (1,1) and (3,3) show
		// how each kernel weighs the bright pixel lying to one side.
		assertGrey(255, emboss, 2, 2);
		assertGrey(27, emboss, 1, 1);
		// At (0,0) every neighbour, edges repeated, is 100, so emboss gives its flat 127 while
		// mean removal and smooth return 100 unchanged.
		assertGrey(127, emboss, 0, 0);
		assertGrey(255, engrave, 2, 2);
		assertGrey(0, engrave, 3, 3);
		assertGrey(95, engrave, 1, 1);
		assertGrey(255, meanRemoval, 2, 2);
		assertGrey(0, meanRemoval, 1, 1);
		assertGrey(100, meanRemoval, 0, 0);
		// Smooth at (1,1) rises from 100 to 111 because the bright centre is one of its
		// neighbours.
		assertGrey(111, smooth, 1, 1);
		assertGrey(100, smooth, 0, 0);
	}

	/**
	 * Color.rgb sets alpha 255, so the result must be opaque with all three channels equal.
	 */
	private static void assertGrey(int grey, Bitmap result, int x, int y) {
		assertEquals(Color.rgb(grey, grey, grey), result.getPixel(x, y));
	}

	@Test
	public void roundCornerClearsOnlyOutsideTheArcs() {
		Bitmap src = Bitmap.createBitmap(100, 100, Config.ARGB_8888);
		src.eraseColor(Color.RED);
		// The points straddle a 45 px arc centred 45 px in from each corner: (10,10) lies about
		// 49.5 px from (45,45) and is cleared, (14,14) about 43.8 px and is kept; (89,89) and
		// (85,85) mirror this from (55,55).
		Bitmap round = filters.roundCorner(src, 45);
		for (int[] corner : new int[][] { { 0, 0 }, { 10, 10 }, { 99, 0 }, { 0, 99 }, { 89, 89 } }) {
			assertEquals(Color.TRANSPARENT, round.getPixel(corner[0], corner[1]));
		}
		for (int[] inside : new int[][] { { 14, 14 }, { 50, 0 }, { 0, 50 }, { 50, 50 }, { 85, 85 } }) {
			assertEquals(Color.RED, round.getPixel(inside[0], inside[1]));
		}
	}

	@Test
	public void fleaEffectAddsRandomGreyNoise() {
		Bitmap src = Bitmap.createBitmap(20, 20, Config.ARGB_8888);
		// The effect must keep alpha 200 and write equal red and blue, a grey, on every one of the
		// 400 pixels.
		src.eraseColor(Color.argb(200, 0, 0, 0));
		Bitmap flea = filters.applyFleaEffect(src);
		java.util.Set<Integer> greys = new java.util.HashSet<>();
		for (int i = 0; i < 400; i++) {
			int p = flea.getPixel(i % 20, i / 20);
			assertEquals(200, Color.alpha(p));
			assertEquals(Color.red(p), Color.blue(p));
			greys.add(Color.red(p));
		}
		// More than 50 distinct greys over 400 pixels, and a second run that differs, show the
		// noise is drawn afresh on each call.
		assertTrue(greys.size() > 50);
		assertFalse(flea.sameAs(filters.applyFleaEffect(src)));
	}

	private static Bitmap pixels(int... colors) {
		// Builds a single row, so pixel (i, 0) is colors[i].
		return Bitmap.createBitmap(colors, colors.length, 1, Config.ARGB_8888);
	}
}
