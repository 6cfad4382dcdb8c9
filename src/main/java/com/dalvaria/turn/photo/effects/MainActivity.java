/*
 * Runs a photo-editing screen that shows one picture sharp in an image view while a blurred square
 * copy fills the main layout and, with holes punched by a chosen mask, a mask layer. The picture
 * arrives as a file path in the launching intent and is downsampled to fit the screen. The
 * template gallery swaps the mask and frame by the same index, and the seek bar reblurs on
 * release. Filter buttons run a background task on originalBitmap whose result goes to the masked
 * layer or to the inside view, per outsideMode. Save captures mainLayout to tempFile, then copies
 * it to a numbered file that share sends.
 */
package com.dalvaria.turn.photo.effects;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Allocation.MipmapControl;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.dalvaria.turn.photo.effects.layer.BitmapLayer;
import com.dalvaria.turn.photo.effects.layer.Layer;
import com.dalvaria.turn.photo.effects.photosortr.PhotoSortrView;
import com.dalvaria.turn.photo.effects.text.TextActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends Activity implements OnItemClickListener,
		OnClickListener, OnSeekBarChangeListener {
	/**
	 * Downsampled, screen-fitted picture. Every filter and every reblur starts from it, so filters
	 * never stack on each other. It is replaced when a foreground image is picked.
	 */
	Bitmap originalBitmap = null;
	/**
	 * Set true just before the text screen is launched, and reset to false by onCreate and by the
	 * image source button.
	 */
	public static boolean textMode;
	/**
	 * Set in onCreate and handed to photoSorterView by the static addLayer, so addLayer called
	 * before onCreate would pass null.
	 */
	private static MainActivity instance;
	private int screenWidth;
	private Gallery templateGallery;
	/**
	 * Parallel to maskIds: onItemClick uses one gallery position to index both arrays, so they
	 * must keep the same length and order.
	 */
	private Integer[] frameIds = { R.drawable.frame_1, R.drawable.frame_2,
			R.drawable.frame_3, R.drawable.frame_4, R.drawable.frame_5,
			R.drawable.frame_6, R.drawable.frame_7, R.drawable.frame_8,
			R.drawable.frame_9, R.drawable.frame_10, R.drawable.frame_11,
			R.drawable.frame_12, R.drawable.frame_13, R.drawable.frame_14,
			R.drawable.frame_15, R.drawable.frame_16, R.drawable.frame_17,
			R.drawable.frame_18 };
	private Integer[] maskIds = { R.drawable.mask_1, R.drawable.mask_2,
			R.drawable.mask_3, R.drawable.mask_4, R.drawable.mask_5,
			R.drawable.mask_6, R.drawable.mask_7, R.drawable.mask_8,
			R.drawable.mask_9, R.drawable.mask_10, R.drawable.mask_11,
			R.drawable.mask_12, R.drawable.mask_13, R.drawable.mask_14,
			R.drawable.mask_15, R.drawable.mask_16, R.drawable.mask_17,
			R.drawable.mask_18 };


	private ImageView backgroundView;
	/**
	 * tempFile is a scratch JPEG used to copy picked images and to write the saved capture, and
	 * onDestroy deletes it. savedFile stays null until the first save, which share checks.
	 */
	public File tempFile = null, savedFile = null;
	/**
	 * Recorded when a picker is started and read only when its result returns in onActivityResult.
	 */
	private int pickTarget = 1/* 1=back , 2=fore */;
	/**
	 * Static list that outlives any one activity; addLayer appends to it and gives the whole list
	 * to the sorter view.
	 */
	public static ArrayList<Layer> layers = new ArrayList<Layer>();
	static PhotoSortrView photoSorterView;
	private Dialog imagePickerDialog;
	/**
	 * True sends filtered results through the mask to masklayout; false sends them to
	 * backgroundView. Only the inside and outside buttons change it.
	 */
	private boolean outsideMode = true;
	/**
	 * Current mask, scaled to a screenWidth square; applyMask sizes its output from this bitmap.
	 */
	Bitmap maskBitmap;
	private int screenHeight;
	private Point screenSize;
	private Display display;
	private RelativeLayout mainLayout;
	/**
	 * Written by loadScaledBitmap, which sets only one of the two per call depending on the
	 * picture's orientation.
	 */
	float thumbWidth,thumbHeight;
	
	/**
	 * Unmasked input to applyMask on template change and seek release. It holds the blurred square
	 * background, or a copy of the last filter result in outside mode until the next seek release
	 * rebuilds the blur.
	 */
	public Bitmap resultBitmap;
	private SeekBar seekBar;
	/**
	 * Blur radius, kept as progress plus one so that progress 0 still gives radius 1, since the
	 * blur intrinsic only accepts radii above 0 and up to 25.
	 */
	private int seekValue = 1;

	/**
	 * Preview tiles found in onCreate and filled by the filter button. Their ids are also what
	 * EffectTask matches to pick a filter.
	 */
	static ImageView smoothView;
	static ImageView gammaView;
	static ImageView grayscaleView;
	static ImageView meanRemoveView;
	static ImageView sepiaView;
	static ImageView sepiaBlueView;
	static ImageView tintView;
	static ImageView roundCornerView;
	static ImageView embossView;
	static ImageView yellowShedingView;
	static ImageView cyanShedingView;
	static ImageView sepiaGreenView;
	static ImageView brightnessView;
	static ImageView saturationView;
	static ImageView contrastView;
	static ImageView invertView;
	static ImageView greenShedingView;
	static ImageView engraveView;
	static ImageView fleaView;
	static ImageView blackView;
	static ImageView colorDepth32View;

	/**
	 * Draws resized at the origin, then draws the mask with DST_OUT, which keeps destination
	 * pixels only where the mask is transparent. Opaque mask areas therefore become holes. The
	 * result takes the mask's size, so any part of resized beyond it is clipped and any uncovered
	 * area stays transparent.
	 */
	private Bitmap applyMask(Bitmap resized, Bitmap mask) {
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
				Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
		mCanvas.drawBitmap(resized, 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		return result;
	}

	/**
	 * Runs one filter off the UI thread. onPreExecute shows a cancelable progress dialog,
	 * doInBackground picks the filter from the clicked view's id, and onPostExecute hides the
	 * dialog and shows the result.
	 */
	private class EffectTask extends AsyncTask {
		Bitmap resultBitmap;
		private ProgressDialog progressDialog;
		View targetView;

		public EffectTask(View view) {
			targetView = view;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Each branch passes the same arguments that the filter button uses for its 120x120
			// previews, so the full-size result matches the tile the user tapped. The branches are
			// tested in order and the first matching id wins; an id with no branch returns null.
			ImageFilters imageFilter = new ImageFilters();
			if (targetView.getId() == R.id.effect_black) {
				resultBitmap = imageFilter.applyBlackFilter(originalBitmap);
			} else if (targetView.getId() == R.id.effect_sheding_yellow) {
				
				resultBitmap = imageFilter.applyShading(originalBitmap, Color.YELLOW);

			} else if (targetView.getId() == R.id.effect_sheding_cyan) {
				resultBitmap = imageFilter.applyShading(originalBitmap, Color.CYAN);

			} else if (targetView.getId() == R.id.effect_sepia_green) {
				resultBitmap = imageFilter.applySepiaToning(originalBitmap, 10, .88, 2.45,
						1.43);


			} else if (targetView.getId() == R.id.effect_contrast) {
				resultBitmap = imageFilter.applyContrast(originalBitmap, 70);

			} else if (targetView.getId() == R.id.effect_sepia_green) {
				resultBitmap = imageFilter.applySepiaToning(originalBitmap, 10, .88, 2.45,
						1.43);

			} else if (targetView.getId() == R.id.effect_sheding_cyan) {
				resultBitmap = imageFilter.applyShading(originalBitmap, Color.CYAN);

			} else if (targetView.getId() == R.id.effect_sheding_yellow) {
				resultBitmap = imageFilter.applyShading(originalBitmap, Color.YELLOW);

			} else if (targetView.getId() == R.id.effect_brightness) {
				resultBitmap = imageFilter.applyBrightness(originalBitmap, 80);

			} else if (targetView.getId() == R.id.effect_color_depth_32) {
				resultBitmap = imageFilter.decreaseColorDepth(originalBitmap, 32);

			} else if (targetView.getId() == R.id.effect_emboss) {
				resultBitmap = imageFilter.applyEmboss(originalBitmap);

			} else if (targetView.getId() == R.id.effect_engrave) {
				resultBitmap = imageFilter.applyEngrave(originalBitmap);

			} else if (targetView.getId() == R.id.effect_flea) {
				resultBitmap = imageFilter.applyFleaEffect(originalBitmap);

			} else if (targetView.getId() == R.id.effect_gamma) {
				resultBitmap = imageFilter.applyGamma(originalBitmap, 1.8, 1.8, 1.8);

			} else if (targetView.getId() == R.id.effect_grayscale) {
				resultBitmap = imageFilter.applyGrayscale(originalBitmap);

			} else if (targetView.getId() == R.id.effect_invert) {
				resultBitmap = imageFilter.applyInvert(originalBitmap);

			} else if (targetView.getId() == R.id.effect_mean_remove) {
				resultBitmap = imageFilter.applyMeanRemoval(originalBitmap);

			} else if (targetView.getId() == R.id.effect_round_corner) {
				resultBitmap = imageFilter.roundCorner(originalBitmap, 45);

			} else if (targetView.getId() == R.id.effect_saturation) {
				resultBitmap = imageFilter.applySaturation(originalBitmap, 1);

			} else if (targetView.getId() == R.id.effect_sepia) {
				resultBitmap = imageFilter.applySepiaToning(originalBitmap, 10, 1.5, .6, .12);

			} else if (targetView.getId() == R.id.effect_sepia_blue) {
				resultBitmap = imageFilter
						.applySepiaToning(originalBitmap, 10, 1.2, .87, 2.1);

			} else if (targetView.getId() == R.id.effect_smooth) {
				resultBitmap = imageFilter.applySmooth(originalBitmap, 100);

			} else if (targetView.getId() == R.id.effect_sheding_green) {
				resultBitmap = imageFilter.applyShading(originalBitmap, Color.GREEN);

			} else if (targetView.getId() == R.id.effect_tint) {
				resultBitmap = imageFilter.applyTint(originalBitmap, 100);
			}

			return resultBitmap;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The user may already have cancelled the dialog. Cancelling closes only the dialog,
			// and the task still finishes and applies its result.
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			try {
				Bitmap b = (Bitmap) result;

				// Outside mode keeps an unmasked mutable copy in the activity's resultBitmap, so a
				// later template pick masks the filtered image, and then shows the masked version.
				// Inside mode only changes backgroundView, leaving originalBitmap untouched.
				if (outsideMode) {
					MainActivity.this.resultBitmap = b.copy(b.getConfig(), true);
					findViewById(R.id.masklayout).setBackgroundDrawable(
							new BitmapDrawable(applyMask(b, maskBitmap)));
				} else {
					backgroundView.setBackgroundDrawable(new BitmapDrawable(b));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(MainActivity.this, "",
					"please wait..", true, true,
					new OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.cancel();
						}
					});
		}

	}

	/**
	 * Wraps the bitmap as a layer, passes the full list to the shared sorter view and asks it to
	 * redraw. It needs onCreate to have set photoSorterView and instance.
	 */
	public static void addLayer(Bitmap bitmap) {
		layers.add(new BitmapLayer(bitmap));
		photoSorterView.setItems(instance, layers);
		photoSorterView.invalidate();
	}

	/**
	 * Starts a fresh EffectTask for the tapped view, whose id chooses the filter.
	 */
	public void buttonClicked(View targetView) {
		new EffectTask(targetView).execute();
	}

	/**
	 * Copies the input to a mutable output of the same config and builds an input allocation plus
	 * a same-typed output allocation. It then runs the blur intrinsic with four 8-bit channels per
	 * pixel and copies the result back. The radius must lie above 0 and at most 25.
	 */
	@SuppressLint("NewApi")
	public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
		RenderScript rsContext;
		Bitmap out = bitmap.copy(bitmap.getConfig(), true);

		rsContext = RenderScript.create(context);

		Allocation input = Allocation.createFromBitmap(rsContext, bitmap,
				MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		Allocation output = Allocation.createTyped(rsContext, input.getType());

		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rsContext,
				Element.U8_4(rsContext));

		blur.setRadius(radius);
		blur.setInput(input);
		blur.forEach(output);

		output.copyTo(out);
		// The RenderScript context is destroyed only after copyTo, because the allocations belong
		// to it.
		rsContext.destroy();
		return out;

	}

	private Bitmap loadScaledBitmap(String path) {
		// The first decode pass reads only the image bounds and allocates no pixels.
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int width = options.outWidth;
		int height = options.outHeight;

		int sampleSize = 1;
		// Halves both sides until neither exceeds 1000 while doubling the sample size, so
		// inSampleSize is always a power of two. Example: 4000x3000 gives 2000x1500, then
		// 1000x750, so sampleSize is 4. If the bounds pass could not read the file, the sizes are not
		// above 1000 and sampleSize stays 1.
		while (width > 1000 || height > 1000) {
			sampleSize *= 2;
			width /= 2;
			height /= 2;
		}

		Options sampleOptions = new Options();
		sampleOptions.inSampleSize = sampleSize;
		Bitmap scaledBitmap = BitmapFactory.decodeFile(path, sampleOptions);

		// Landscape or square pictures are fitted to screenWidth. Example: with screenWidth 1080,
		// a 1000x750 decode gives thumbHeight 1080*0.75 = 810, then a centre-cropped 1080x810. If
		// decodeFile failed, scaledBitmap is null and getWidth throws.
		if (scaledBitmap.getWidth() >= scaledBitmap.getHeight()) {

			thumbHeight = screenWidth
					* ((float) scaledBitmap.getHeight() / scaledBitmap
							.getWidth());

			scaledBitmap = ThumbnailUtils.extractThumbnail(
					scaledBitmap, screenWidth, (int) thumbHeight);
		} else {
			// Portrait pictures get height screenHeight-160. Example: with screenHeight 1920, a
			// 750x1000 decode gives thumbWidth 1920*0.75-160 = 1280, then a 1280x1760 crop.
			thumbWidth = screenHeight
					* ((float) scaledBitmap.getWidth() / scaledBitmap
							.getHeight())-160;
			scaledBitmap = ThumbnailUtils.extractThumbnail(scaledBitmap,
					(int) thumbWidth, screenHeight-160);
		}

		return scaledBitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 comes from both gallery buttons and request 2 from the text button. Any
		// exception in the picker path is swallowed with no message.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				try {

					// The picked content is copied into tempFile so loadScaledBitmap can decode it
					// by path twice.
					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							tempFile);
					byte[] buf = new byte[1024];
					int len;
					// Copies 1 KB at a time until read returns -1 at the end of the stream.
					while ((len = inputStream.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, len);
					}
					fileOutputStream.close();
					inputStream.close();
					Bitmap picked = loadScaledBitmap(tempFile.getAbsolutePath());
					// Background: a screenWidth square crop blurred at radius 15 replaces
					// resultBitmap and the mainLayout background. masklayout keeps its old image
					// until the next template pick or seek release. Foreground: a mutable copy
					// replaces originalBitmap.
					if (pickTarget == 1) {

						/**
						 * If the background was picked
						 */
						picked = ThumbnailUtils.extractThumbnail(picked,
								screenWidth, screenWidth);
						resultBitmap = blurBitmap(this, picked, 15);
						mainLayout
								.setBackgroundDrawable(new BitmapDrawable(resultBitmap));

					} else if (pickTarget == 2) {

						/**
						 * If the foreground was picked
						 */
						originalBitmap = picked.copy(picked.getConfig(), true);
						backgroundView.setBackgroundDrawable(new BitmapDrawable(originalBitmap));
					}

				} catch (Exception e) {
				}
			} else if (requestCode == 2) {
				// After the text screen returns OK, it is started again as a plain activity with
				// no result expected.
				startActivity(new Intent(MainActivity.this, TextActivity.class));

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			findViewById(R.id.seekbarLayout).setVisibility(View.GONE);
			findViewById(R.id.templateGallery).setVisibility(View.GONE);
			findViewById(R.id.filterGallery).setVisibility(View.GONE);
			findViewById(R.id.inside_outside_layout).setVisibility(View.GONE);
			// With the drawing cache on and the layout forced to its measured size,
			// getDrawingCache renders mainLayout and its children into a bitmap.
			mainLayout.setDrawingCacheEnabled(true);
			int measuredWidth = mainLayout.getMeasuredWidth();
			int measuredHeight = mainLayout.getMeasuredHeight();
			mainLayout.layout(0, 0, measuredWidth, measuredHeight);
			Bitmap bitmap = mainLayout.getDrawingCache(true);
			FileOutputStream out;
			try {
				out = new FileOutputStream(tempFile);
				// The capture is written as JPEG at quality 90 to tempFile first, then copied
				// below.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// The save counter lives in default SharedPreferences, so it persists across runs. It
			// is incremented before the name is built, so with count 0 the file name ends in
			// 1.jpg.
			int count = preferences.getInt("count", 0);
			Editor editor = preferences.edit();
			editor.putInt("count", count + 1);
			editor.commit();

			String saveDir = Environment.getExternalStorageDirectory()
					.toString();

			File file = new File(saveDir + "/"
					+ getString(R.string.app_name));
			// mkdir creates only the last folder level, and its result is not checked.
			file.mkdir();

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				savedFile = new File(saveDir + "/"
						+ getString(R.string.app_name) + "/2131492904"
						+ (count + 1) + ".jpg");
				try {
					// Opening and closing the stream creates the target file empty before the copy
					// below fills it.
					new FileOutputStream(savedFile).close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				// Without mounted external storage, every save goes to the same internal file name
				// and replaces the previous one.
				savedFile = new File(getFilesDir(), "Image_1.jpg");
			}
			try {
				// copy the file
				InputStream in = new FileInputStream(tempFile);
				OutputStream fileOutputStream = new FileOutputStream(savedFile);

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					fileOutputStream.write(buf, 0, len);
				}

				in.close();
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// After capture, mainLayout is sized to the captured bitmap and centred.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					bitmap.getWidth(), bitmap.getHeight());
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mainLayout.setLayoutParams(layoutParams);
			mainLayout.setDrawingCacheEnabled(false);
			// The toast shows the storage root, not the file's full path.
			Toast.makeText(MainActivity.this, "Save to : " + saveDir,
					Toast.LENGTH_SHORT).show();

			/**
			 * Let the media scanner pick up the saved image
			 */
			try {

				// Passing null MIME types lets the scanner infer the type from the .jpg extension.
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { savedFile.getAbsolutePath() }, null,
						new ScanListener(this));
			} catch (Exception e) {
			}
			break;

		case R.id.btn_gallery_background:
			// pickTarget is set after the picker starts. That still works because the result is
			// delivered later on this same thread.
			imagePickerDialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
			pickTarget = 1;
			break;
		case R.id.btn_gallery_forground:
			imagePickerDialog.dismiss();
			Intent intent2 = new Intent(Intent.ACTION_PICK);
			intent2.setType("image/*");

			startActivityForResult(intent2, 1);
			pickTarget = 2;
			break;

		case R.id.btn_image_source:
			textMode = false;
			// A new dialog is built on every press, and its two buttons route back into this
			// onClick.
			imagePickerDialog = new Dialog(this);
			imagePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			imagePickerDialog.setContentView(R.layout.imagepicker_dialog);

			imagePickerDialog.findViewById(R.id.btn_gallery_forground).setOnClickListener(this);
			imagePickerDialog.findViewById(R.id.btn_gallery_background).setOnClickListener(this);
			imagePickerDialog.show();

			break;
		case R.id.btn_frame:
			findViewById(R.id.seekbarLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.templateGallery).setVisibility(View.VISIBLE);
			findViewById(R.id.filterGallery).setVisibility(View.GONE);
			findViewById(R.id.inside_outside_layout).setVisibility(View.GONE);
			break;
		case R.id.btn_filter:
			findViewById(R.id.seekbarLayout).setVisibility(View.GONE);
			findViewById(R.id.templateGallery).setVisibility(View.GONE);
			findViewById(R.id.filterGallery).setVisibility(View.VISIBLE);
			findViewById(R.id.inside_outside_layout).setVisibility(View.VISIBLE);

			ImageFilters imageFilter = new ImageFilters();
			// Every preview filter runs on the UI thread, on one 120x120 centre crop of
			// originalBitmap.
			Bitmap b = ThumbnailUtils.extractThumbnail(originalBitmap, 120, 120);
			smoothView.setImageBitmap(imageFilter.applySmooth(b, 100));
			gammaView.setImageBitmap(imageFilter.applyGamma(b, 1.8, 1.8, 1.8));
			grayscaleView.setImageBitmap(imageFilter.applyGrayscale(b));
			meanRemoveView.setImageBitmap(imageFilter.applyMeanRemoval(b));
			sepiaView.setImageBitmap(imageFilter.applySepiaToning(b, 10, 1.5, 0.6, 0.12));

			sepiaBlueView.setImageBitmap(imageFilter.applySepiaToning(b, 10, 1.2, 0.87, 2.1));
			tintView.setImageBitmap(imageFilter.applyTint(b, 100));
			roundCornerView.setImageBitmap(imageFilter.roundCorner(b, 45));

			embossView.setImageBitmap(imageFilter.applyEmboss(b));
			yellowShedingView.setImageBitmap(imageFilter.applyShading(b, Color.YELLOW));
			cyanShedingView.setImageBitmap(imageFilter.applyShading(b, Color.CYAN));
			sepiaGreenView
					.setImageBitmap(imageFilter.applySepiaToning(b, 10, 0.88, 2.45, 1.43));

			brightnessView.setImageBitmap(imageFilter.applyBrightness(b, 80));
			saturationView.setImageBitmap(imageFilter.applySaturation(b, 1));
			contrastView.setImageBitmap(imageFilter.applyContrast(b, 70));
			invertView.setImageBitmap(imageFilter.applyInvert(b));
			greenShedingView.setImageBitmap(imageFilter.applyShading(b, Color.GREEN));

			engraveView.setImageBitmap(imageFilter.applyEngrave(b));
			fleaView.setImageBitmap(imageFilter.applyFleaEffect(b));
			blackView.setImageBitmap(imageFilter.applyBlackFilter(b));
			colorDepth32View.setImageBitmap(imageFilter.decreaseColorDepth(b, 32));
			break;

		case R.id.btn_share:
			findViewById(R.id.seekbarLayout).setVisibility(View.GONE);
			findViewById(R.id.templateGallery).setVisibility(View.GONE);
			findViewById(R.id.filterGallery).setVisibility(View.GONE);
			findViewById(R.id.inside_outside_layout).setVisibility(View.GONE);

			// Sharing sends a file URI for the last saved file, so nothing can be shared before a
			// first save in this activity.
			if (savedFile != null) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(savedFile));
				startActivity(Intent.createChooser(shareIntent, "Share Image!"));
			} else {
				Toast.makeText(MainActivity.this, "Save image first",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_text:
			findViewById(R.id.seekbarLayout).setVisibility(View.GONE);
			findViewById(R.id.templateGallery).setVisibility(View.GONE);
			findViewById(R.id.filterGallery).setVisibility(View.GONE);
			findViewById(R.id.inside_outside_layout).setVisibility(View.GONE);

			// The sorter view is made visible before the text screen starts with request code 2.
			textMode = true;
			photoSorterView.setVisibility(View.VISIBLE);
			startActivityForResult(new Intent(this, TextActivity.class), 2);
			break;

		case R.id.btn_inside:
			// The inside and outside buttons only set the flag and swap button art. The flag
			// affects the next EffectTask.
			outsideMode = false;
			findViewById(R.id.btn_outside).setBackgroundResource(
					R.drawable.btn_outside_normal);
			findViewById(R.id.btn_inside).setBackgroundResource(
					R.drawable.btn_inside_hover);
			break;
		case R.id.btn_outside:
			outsideMode = true;
			findViewById(R.id.btn_outside).setBackgroundResource(
					R.drawable.btn_outside_hover);
			findViewById(R.id.btn_inside).setBackgroundResource(
					R.drawable.btn_inside_normal);
			break;

		default:
			break;
		}
	}

	/**
	 * Order matters here: screen size comes before loadScaledBitmap, which reads screenWidth and
	 * screenHeight. originalBitmap must exist before the blur, and resultBitmap before the first
	 * applyMask.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		display = ((WindowManager) getBaseContext().getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;

		/**
		 * Load bitmap to memory Center Crop the bitmap
		 */
		String imagePath = getIntent().getExtras().getString("ImageUri");
		originalBitmap = loadScaledBitmap(imagePath);
		resultBitmap = blurBitmap(MainActivity.this, ThumbnailUtils
				.extractThumbnail(originalBitmap, screenWidth, screenWidth), 15);

		backgroundView = findViewById(R.id.imageView1);
		backgroundView.setBackgroundDrawable(new BitmapDrawable(originalBitmap));
		findViewById(R.id.frameLayout).setEnabled(false);
		findViewById(R.id.masklayout).setEnabled(false);

		mainLayout = findViewById(R.id.mainLayout);
		findViewById(R.id.btn_image_source).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_filter).setOnClickListener(this);
		findViewById(R.id.btn_inside).setOnClickListener(this);
		findViewById(R.id.btn_outside).setOnClickListener(this);

		// mainLayout is a screenWidth square centred in its parent, matching the square blurred
		// background.
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		layParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		mainLayout.setLayoutParams(layParams);

		templateGallery = findViewById(R.id.templateGallery);
		TemplateAdapter templateAdapter = new TemplateAdapter(this);
		templateGallery.setAdapter(templateAdapter);
		templateGallery.setOnItemClickListener(this);

		// Mask 0 and frame 0 are shown first, pairing with the same gallery position that
		// onItemClick uses.
		maskBitmap = BitmapFactory.decodeResource(getResources(),
				maskIds[0]);
		maskBitmap = ThumbnailUtils.extractThumbnail(maskBitmap, screenWidth,
				screenWidth);
		findViewById(R.id.masklayout).setBackgroundDrawable(
				new BitmapDrawable(applyMask(resultBitmap, maskBitmap)));
		findViewById(R.id.frameLayout).setBackgroundResource(frameIds[0]);

		mainLayout.setBackgroundDrawable(new BitmapDrawable(resultBitmap));

		findViewById(R.id.btn_image_source).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		String saveDir = Environment.getExternalStorageDirectory().toString();

		File f = new File(saveDir + "/" + getString(R.string.app_name)
				+ "/temp");
		// mkdirs creates both the app folder and its temp subfolder, which tempFile below needs on
		// external storage.
		f.mkdirs();

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			tempFile = new File(saveDir + "/" + getString(R.string.app_name)
					+ "/temp/", "Image_1.jpg");
		} else {
			tempFile = new File(getCacheDir(), "Image_1.jpg");
		}

		photoSorterView = findViewById(R.id.photoSorter);
		photoSorterView.setVisibility(View.GONE);

		// Setting instance here is what lets the static addLayer pass a live context to the sorter
		// view.
		instance = this;
		textMode=false;
		photoSorterView.setVisibility(View.VISIBLE);

		seekBar = findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		smoothView = findViewById(R.id.effect_smooth);
		gammaView = findViewById(R.id.effect_gamma);
		grayscaleView = findViewById(R.id.effect_grayscale);
		meanRemoveView = findViewById(R.id.effect_mean_remove);
		sepiaView = findViewById(R.id.effect_sepia);
		sepiaBlueView = findViewById(R.id.effect_sepia_blue);
		tintView = findViewById(R.id.effect_tint);
		roundCornerView = findViewById(R.id.effect_round_corner);

		embossView = findViewById(R.id.effect_emboss);
		yellowShedingView = findViewById(R.id.effect_sheding_yellow);
		cyanShedingView = findViewById(R.id.effect_sheding_cyan);
		sepiaGreenView = findViewById(R.id.effect_sepia_green);
		brightnessView = findViewById(R.id.effect_brightness);

		saturationView = findViewById(R.id.effect_saturation);
		contrastView = findViewById(R.id.effect_contrast);
		invertView = findViewById(R.id.effect_invert);
		greenShedingView = findViewById(R.id.effect_sheding_green);

		engraveView = findViewById(R.id.effect_engrave);
		fleaView = findViewById(R.id.effect_flea);
		blackView = findViewById(R.id.effect_black);
		colorDepth32View = findViewById(R.id.effect_color_depth_32);
	}

	@Override
	protected void onDestroy() {
		try {
			if (tempFile.exists()) {
				tempFile.delete();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The gallery position indexes both maskIds and frameIds. The new mask is scaled to a
		// screenWidth square and punched through resultBitmap, which is the blurred background or
		// the last outside-mode filter result.
		maskBitmap = BitmapFactory.decodeResource(getResources(),
				maskIds[position]);
		maskBitmap = ThumbnailUtils.extractThumbnail(maskBitmap, screenWidth,
				screenWidth);
		Bitmap b = applyMask(resultBitmap, maskBitmap);

		findViewById(R.id.masklayout).setBackgroundDrawable(
				new BitmapDrawable(b));
		findViewById(R.id.frameLayout).setBackgroundResource(
				frameIds[position]);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) { // Intercept centre-key
														// clicks
			photoSorterView.toggleMode(); // Toggle the photo sorter's mode
			return true; // Consume the event
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only the radius is stored here; the costly blur runs once, when the drag ends.
		seekValue = progress + 1;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The blur is rebuilt from originalBitmap at the chosen radius, which replaces any
		// outside-mode filter result held in resultBitmap. Only masklayout is refreshed, and
		// mainLayout keeps its earlier background.
		resultBitmap = blurBitmap(MainActivity.this, ThumbnailUtils
				.extractThumbnail(originalBitmap, screenWidth, screenWidth), seekValue);
		Bitmap map = applyMask(resultBitmap, maskBitmap);

		findViewById(R.id.masklayout).setBackgroundDrawable(
				new BitmapDrawable(map));
	}
	

}
