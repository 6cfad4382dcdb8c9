/*
 * Draws a fixed-size crop frame centred in the view, with a dashed border and the area outside it
 * shaded. Its size, border thickness and two colours come from resources, read once at
 * construction. The frame and the four shading bands are computed on the first draw from the
 * view's size at that moment, and are then kept for every later draw.
 */
package com.dalvaria.turn.photo.effects.photosortr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalvaria.turn.photo.effects.R;

/**
 * A View that overlays a cropping rectangle, complete with exterior shading and a crop rectangle
 * border.
 */
public class CropOverlay extends View {

	/**
	 * Crop size in pixels from resources, as a float; it is rounded only when the frame is placed.
	 */
	private float cropWidth;
	private float cropHeight;
	/**
	 * Rounded to whole pixels, because it sets both the stroke width and the dash pattern.
	 */
	private int borderThickness;
	private Rect cropRect;
	/**
	 * Bands that tile the view outside the frame, in the order top, left, right, bottom; they are
	 * null until the first draw.
	 */
	private Rect[] exteriorRects;
	private Paint exteriorPaint;
	private Paint borderPaint;

	public CropOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CropOverlay(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		initialize();
	}

	private void initialize() {
		Resources resources = getContext().getResources();
		cropWidth = resources.getDimension(R.dimen.crop_width);
		cropHeight = resources.getDimension(R.dimen.crop_height);
		borderThickness = Math.round(resources.getDimension(R.dimen.crop_border_thickness));

		borderPaint = new Paint();
		borderPaint.setColor(resources.getColor(R.color.crop_border));
		borderPaint.setStyle(Paint.Style.STROKE);
		// Each dash is as long as the border is thick, and each gap is twice that, so a 4 px
		// border gives 4 px dashes with 8 px gaps.
		borderPaint.setPathEffect(new DashPathEffect(new float[] { borderThickness, borderThickness * 2f }, 0));
		borderPaint.setStrokeWidth(borderThickness);

		exteriorPaint = new Paint();
		exteriorPaint.setColor(resources.getColor(R.color.crop_exterior));
		exteriorPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * If not yet built, builds the cropping rectangle and borders
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The rectangles are built once, so they keep the view size of the first draw. For a
		// 1080×1920 view and a 600×400 crop, the frame is left 240, top 760, right 840 and bottom
		// 1160.
		if (cropRect == null) {
			cropRect = new Rect();
			cropRect.left = Math.round((getWidth() / 2f) - (cropWidth / 2f));
			cropRect.top = Math.round((getHeight() / 2f) - (cropHeight / 2f));
			cropRect.right = cropRect.left + Math.round(cropWidth);
			cropRect.bottom = cropRect.top + Math.round(cropHeight);

			// The top and bottom bands span the full width, while the left and right bands cover
			// only the frame's height, so the four bands do not overlap.
			Rect top = new Rect();
			top.left = 0;
			top.top = 0;
			top.right = getWidth();
			top.bottom = cropRect.top;

			Rect left = new Rect();
			left.left = 0;
			left.top = top.bottom;
			left.right = cropRect.left;
			left.bottom = cropRect.bottom;

			Rect right = new Rect();
			right.left = cropRect.right;
			right.top = top.bottom;
			right.right = getWidth();
			right.bottom = cropRect.bottom;

			Rect bottom = new Rect();
			bottom.top = cropRect.bottom;
			bottom.left = 0;
			bottom.right = getWidth();
			bottom.bottom = getHeight();

			exteriorRects = new Rect[] { top, left, right, bottom };
		}

		// The border is drawn before the shading. Its stroke is centred on the frame edge, so the
		// shading is painted over the stroke's outer half.
		canvas.drawRect(cropRect, borderPaint);
		for (Rect rect : exteriorRects) {
			canvas.drawRect(rect, exteriorPaint);
		}
	}
}
