/*
 * Opens the text screen with the intent the editor started, then types text, picks font, colour
 * and pattern from galleries and presses done. The finished screen adds its text straight into
 * MainActivity.layers as a layer, while its result stays cancelled. Tests draw that layer to a 320
 * x 470 bitmap and count pixels of the expected colours.
 */
package com.dalvaria.turn.photo.effects.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.Gallery;

import com.dalvaria.turn.photo.effects.MainActivity;
import com.dalvaria.turn.photo.effects.Photos;
import com.dalvaria.turn.photo.effects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {
	private TextActivity screen;
	private EditText text;

	/**
	 * Opens the text screen from the editor's btn_text.
	 */
	@Before
	public void openFromEditor() throws Exception {
		MainActivity editor = Photos.openEditor();
		editor.findViewById(R.id.btn_text).performClick();
		IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		// The editor starts this screen for a result with request code 2; building the screen from
		// that same intent gives it the editor's extras.
		assertEquals(2, started.requestCode);
		screen = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
		text = screen.findViewById(R.id.textInput);
	}

	@Test
	public void doneAddsStyledTextAsLayer() {
		text.setText("Hello");
		Typeface before = text.getTypeface();
		choose(R.id.fontGallery, 1);
		// Font position 1 must replace the typeface.
		assertNotSame(before, text.getTypeface());
		choose(R.id.colorGallery, 2);
		done();
		assertEquals(1, MainActivity.layers.size());
		// Colour position 2 is expected to paint #E53935; more than 50 such pixels mean the text
		// was drawn in it.
		assertTrue(count(layerPixels(), Color.parseColor("#E53935")) > 50);
	}

	@Test
	public void optionsTurnBoldAndItalicOnAndOff() {
		text.setText("Hi");
		screen.findViewById(R.id.boldOption).performClick();
		screen.findViewById(R.id.italicOption).performClick();
		// Text typed after both options are on must also be covered, so the spans have to grow
		// with appended text.
		text.append(" there");
		assertStyled(Typeface.BOLD, true);
		assertStyled(Typeface.ITALIC, true);
		// Turning bold off removes it from all the text and leaves italic in place.
		screen.findViewById(R.id.boldOption).performClick();
		assertStyled(Typeface.BOLD, false);
		assertStyled(Typeface.ITALIC, true);
		screen.findViewById(R.id.italicOption).performClick();
		assertStyled(Typeface.ITALIC, false);
	}

	private void assertStyled(int style, boolean whole) {
		Editable editable = text.getText();
		int covered = 0;
		for (StyleSpan span : editable.getSpans(0, editable.length(), StyleSpan.class)) {
			if (span.getStyle() == style) {
				// The lengths of all spans with this style are summed, so overlapping spans would
				// count twice.
				covered += editable.getSpanEnd(span) - editable.getSpanStart(span);
			}
		}
		// whole means the spans cover exactly the text's length; otherwise they must cover none of
		// it.
		assertEquals(whole ? editable.length() : 0, covered);
	}

	@Test
	public void patternFillsLettersInPlaceOfColour() {
		text.setText("WWW");
		choose(R.id.colorGallery, 2);
		// Pattern position 3 overrides the chosen colour: no #E53935 pixels remain, and the tile's
		// colours show instead.
		choose(R.id.patternGallery, 3);
		done();
		// The pattern resource is decoded to learn two of its pixel colours.
		Bitmap tile = BitmapFactory.decodeResource(screen.getResources(), R.drawable.bg_pattern_04);
		Bitmap layer = layerPixels();
		assertEquals(0, count(layer, Color.parseColor("#E53935")));
		assertTrue(count(layer, tile.getPixel(0, 0)) > 50);
		assertTrue(count(layer, tile.getPixel(8, 8)) > 5);
	}

	@Test
	public void doneOnEmptyTextAddsNoLayer() {
		// Done with no text still finishes the screen but adds no layer.
		done();
		assertEquals(0, MainActivity.layers.size());
	}

	private void choose(int gallery, int position) {
		Gallery view = screen.findViewById(gallery);
		// The adapter's view for the position is clicked, with the position also passed as its id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	private void done() {
		screen.findViewById(R.id.btn_done).performClick();
		// Done must always finish the screen with a cancelled result.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	private static Bitmap layerPixels() {
		Bitmap bitmap = Bitmap.createBitmap(320, 470, Config.ARGB_8888);
		// Only the first layer is drawn, so callers assume exactly one.
		MainActivity.layers.get(0).draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int count(Bitmap bitmap, int color) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Only exact ARGB matches count, so blended edge pixels are left out.
				count += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return count;
	}
}
