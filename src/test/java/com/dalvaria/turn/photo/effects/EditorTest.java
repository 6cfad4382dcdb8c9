/*
 * Drives the launcher and the editor under Robolectric with native graphics, so drawn pixels can
 * be read back. Each test opens an editor, clicks its buttons or feeds it activity results through
 * shadows. It then checks the views' backgrounds, written files, preferences, toasts and started
 * intents. The blurred and masked layers and every saved image are expected to be 320 px squares.
 */
package com.dalvaria.turn.photo.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native mode makes Bitmap operations real, and getPixel, sameAs and the PNG written below depend
 * on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/**
	 * The start: the launcher asks for a photo and opens the editor on it. The README's start
	 * command runs this test; it leaves a picture of the editor in target/editor.png.
	 */
	@Test
	public void launcherOpensEditorOnPickedPhoto() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// setup ran onCreate with no saved state, so the pick request is the first started
		// activity.
		Intent pick = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Only a RESULT_OK answer copies the image and starts the editor, and the launcher
		// finishes right after.
		shadowOf(start).receiveResult(pick, Activity.RESULT_OK,
				Photos.picked(Photos.make("picked", 400, 300)));
		assertTrue(start.isFinishing());

		// layers is static, so it is cleared here to keep layers from other tests out of this
		// editor.
		MainActivity.layers.clear();
		Intent opened = shadowOf(start).getNextStartedActivity();
		MainActivity editor = Robolectric.buildActivity(MainActivity.class, opened).setup().get();

		Bitmap photo = Photos.background(editor.findViewById(R.id.imageView1));
		// The foreground keeps the picked 4:3 shape at 320 by 240, while the blurred layer behind
		// it is square.
		assertEquals(320, photo.getWidth());
		assertEquals(240, photo.getHeight());
		assertEquals(Color.BLUE, photo.getPixel(160, 120));
		Bitmap blurred = Photos.background(editor.findViewById(R.id.mainLayout));
		assertEquals(320, blurred.getWidth());
		assertEquals(320, blurred.getHeight());
		// mask_1 punches a hole in the middle of the blurred layer, where the sharp photo shows.
		Bitmap masked = Photos.background(editor.findViewById(R.id.masklayout));
		assertEquals(0, Color.alpha(masked.getPixel(160, 160)));
		assertEquals(255, Color.alpha(masked.getPixel(20, 20)));
		assertTrue(Photos.background(editor.findViewById(R.id.frameLayout)).sameAs(drawable(R.drawable.frame_1)));

		View screen = editor.getWindow().getDecorView();
		// The screenshot is drawn from the decor view; FileOutputStream needs the target folder to
		// exist.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/editor.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("MainActivity opened on " + opened.getStringExtra("ImageUri")
				+ "; the screen is in target/editor.png");
	}

	@Test
	public void cancelledPickJustFinishes() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A cancel comes with null data, which the launcher reads only on RESULT_OK, and no editor
		// starts.
		shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void imageSourcePicksForegroundOrBackground() throws Exception {
		MainActivity editor = Photos.openEditor();
		ImageView foreground = editor.findViewById(R.id.imageView1);
		View mainLayout = editor.findViewById(R.id.mainLayout);

		pick(editor, R.id.btn_gallery_forground, Activity.RESULT_OK, Photos.picked(Photos.solid("red", Color.RED)));
		Bitmap picked = Photos.background(foreground);
		assertEquals(Color.RED, picked.getPixel(10, 10));
		// A foreground pick becomes originalBitmap itself, the same object.
		assertSame(picked, editor.originalBitmap);

		pick(editor, R.id.btn_gallery_background, Activity.RESULT_OK, Photos.picked(Photos.solid("green", Color.GREEN)));
		Bitmap background = Photos.background(mainLayout);
		assertEquals(320, background.getWidth());
		assertEquals(Color.GREEN, background.getPixel(160, 160));
		// A background pick replaces only the square behind the photo and leaves originalBitmap
		// alone.
		assertSame(picked, editor.originalBitmap);

		pick(editor, R.id.btn_gallery_forground, Activity.RESULT_CANCELED, null);
		// A cancelled pick leaves both backgrounds as the very same bitmaps.
		assertSame(picked, Photos.background(foreground));
		assertSame(background, Photos.background(mainLayout));
	}

	/**
	 * Opens the image-source dialog, clicks one of its buttons and checks that the dialog closed
	 * and a pick was requested, then answers that request with result and data.
	 */
	static void pick(MainActivity editor, int button, int result, Intent data) {
		editor.findViewById(R.id.btn_image_source).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(editor).receiveResult(pick.intent, result, data);
	}

	@Test
	public void frameChoicePutsMaskAndFrameInPlace() throws Exception {
		MainActivity editor = Photos.openEditor();
		editor.findViewById(R.id.btn_frame).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.seekbarLayout).getVisibility());
		Gallery gallery = editor.findViewById(R.id.templateGallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// The gallery holds the 18 frames of TemplateAdapter.
		assertEquals(18, gallery.getAdapter().getCount());

		// mask_1's hole is 38 px wide around the middle; mask_5's is 64 px.
		assertEquals(255, Color.alpha(Photos.background(editor.findViewById(R.id.masklayout)).getPixel(215, 160)));
		// Position 4 is the fifth item, so the wider hole of mask_5 now reaches x 215.
		gallery.performItemClick(null, 4, 4);
		assertEquals(0, Color.alpha(Photos.background(editor.findViewById(R.id.masklayout)).getPixel(215, 160)));
		assertTrue(Photos.background(editor.findViewById(R.id.frameLayout)).sameAs(drawable(R.drawable.frame_5)));
		// The last position, 17, gives frame_18.
		gallery.performItemClick(null, 17, 17);
		assertTrue(Photos.background(editor.findViewById(R.id.frameLayout)).sameAs(drawable(R.drawable.frame_18)));
	}

	@Test
	public void releasingSeekBarRebuildsBlurFromForegroundAtBothEnds() throws Exception {
		MainActivity editor = Photos.openEditor();
		pick(editor, R.id.btn_gallery_background, Activity.RESULT_OK, Photos.picked(Photos.solid("green", Color.GREEN)));
		SeekBar seekBar = editor.findViewById(R.id.seekbar);
		assertEquals(24, seekBar.getMax());

		// Released where it starts, then at the far end: radius 1, then 25.
		View masked = editor.findViewById(R.id.masklayout);
		for (int progress : new int[] { 0, 24 }) {
			// assertNotSame shows that each release sets a new background drawable, even when the
			// progress did not change.
			Object before = masked.getBackground();
			seekBar.setProgress(progress);
			editor.onStopTrackingTouch(seekBar);
			assertNotSame(before, masked.getBackground());
			// resultBitmap matches a centre crop of the foreground scaled to 320 by 320, so the
			// green background picked above is not what gets blurred.
			assertTrue(editor.resultBitmap.sameAs(ThumbnailUtils.extractThumbnail(editor.originalBitmap, 320, 320)));
			assertEquals(0, Color.alpha(Photos.background(masked).getPixel(160, 160)));
		}
	}

	@Test
	public void saveWithoutMountedStorage() throws Exception {
		MainActivity editor = Photos.openEditor();
		// The frame button shows the seek bar and the gallery, so the save below can be seen to
		// hide both.
		editor.findViewById(R.id.btn_frame).performClick();
		editor.findViewById(R.id.btn_save).performClick();
		assertEquals(View.GONE, editor.findViewById(R.id.seekbarLayout).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.templateGallery).getVisibility());
		// Without mounted storage, the file goes to the app's files folder as Image_1.jpg.
		assertSaved(editor, new File(editor.getFilesDir(), "Image_1.jpg"), 1);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save to : "));
	}

	@Test
	public void saveToMountedStorageNumbersEachSave() throws Exception {
		// With storage mounted, the file goes to a folder on external storage named after the app.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity editor = Photos.openEditor();
		File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
		editor.findViewById(R.id.btn_save).performClick();
		assertSaved(editor, new File(folder, "21314929041.jpg"), 1);
		editor.findViewById(R.id.btn_save).performClick();
		// Only the name's last digit changes between the two saves, following the count 1, then 2.
		assertSaved(editor, new File(folder, "21314929042.jpg"), 2);
	}

	/**
	 * The saved file holds the composed square: the frame's colour at its edge, the photo's blue
	 * square in the middle.
	 */
	private static void assertSaved(MainActivity editor, File expected, int count) {
		assertEquals(expected, editor.savedFile);
		// Reading the file back checks what was written, not the bitmap in memory.
		Bitmap saved = BitmapFactory.decodeFile(expected.getAbsolutePath());
		assertEquals(320, saved.getWidth());
		assertEquals(320, saved.getHeight());
		assertClose(drawable(R.drawable.frame_1).getPixel(1, 50), saved.getPixel(3, 160));
		assertClose(Color.BLUE, saved.getPixel(160, 160));
		// count in the default preferences equals the number of saves, and the media scanner must
		// have been given the file's path.
		assertEquals(count, PreferenceManager.getDefaultSharedPreferences(editor).getInt("count", 0));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(expected.getAbsolutePath()));
	}

	/**
	 * Each channel may differ by up to 39, which leaves room for JPEG's lossy compression; the
	 * failure message shows the actual colour in hex.
	 */
	private static void assertClose(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	@Test
	public void shareNeedsSaveThenSendsSavedFile() throws Exception {
		MainActivity editor = Photos.openEditor();
		editor.findViewById(R.id.btn_share).performClick();
		// Sharing before a save only shows a toast and starts nothing.
		assertEquals("Save image first", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());

		editor.findViewById(R.id.btn_save).performClick();
		editor.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose stream is the saved file's Uri.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(editor.savedFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void leavingRemovesTempCopyOnly() throws Exception {
		ActivityController<MainActivity> controller = Photos.editor();
		MainActivity editor = controller.get();
		editor.findViewById(R.id.btn_save).performClick();
		assertTrue(editor.tempFile.exists());
		// Destroying the activity deletes tempFile but leaves the saved file with its content.
		controller.destroy();
		assertFalse(editor.tempFile.exists());
		assertTrue(editor.savedFile.length() > 0);
	}

	private static Bitmap drawable(int id) {
		// Decodes the reference drawables from resources, so sameAs compares them with what the
		// editor's views hold.
		return BitmapFactory.decodeResource(org.robolectric.RuntimeEnvironment.getApplication().getResources(), id);
	}
}
