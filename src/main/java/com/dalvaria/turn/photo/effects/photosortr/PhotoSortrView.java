package com.dalvaria.turn.photo.effects.photosortr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalvaria.turn.photo.effects.MainActivity;
import com.dalvaria.turn.photo.effects.layer.BitmapLayer;
import com.dalvaria.turn.photo.effects.layer.Layer;
import com.dalvaria.turn.photo.effects.touch.DragHelper;
import com.dalvaria.turn.photo.effects.touch.DragHelper.Bounds;
import com.dalvaria.turn.photo.effects.touch.DragHelper.Callback;
import com.dalvaria.turn.photo.effects.touch.DragHelper.TouchPoint;

import java.util.ArrayList;

/**
 * A view that shows draggable and scalable layers; a double tap offers to delete the touched one.
 */
public class PhotoSortrView extends View implements Callback<Layer> {
	
	/**
	 * Draw order is list order, so the last layer is on top; findItemAt and onItemDragged depend
	 * on this.
	 */
	public ArrayList<Layer> items=new ArrayList<Layer>();
	private DragHelper<Layer> dragHelper;
	TouchPoint p = new TouchPoint();
	/**
	 * Bit 0 and bit 1 feed applyBounds; toggleMode cycles 1, 2, 0, so both bits are never set
	 * together.
	 */
	private int mode = 1;
	GestureDetector gestureDetector;
	private Paint highlightPaint;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Builds a new PhotoSortrView
	 *
	 * @param context the host Activity
	 */
	public PhotoSortrView(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		// Only this constructor creates gestureDetector; onTouchEvent uses it whenever textMode is
		// on.
		gestureDetector = new GestureDetector(context, new TapGestureListener());
	}

	/**
	 * Builds a new PhotoSortrView
	 *
	 * @param context the host Activity
	 */
	public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources resources = context.getResources();

		dragHelper = new DragHelper<Layer>(this);
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.YELLOW);
		highlightPaint.setStrokeWidth(5f);
		highlightPaint.setStyle(Style.STROKE);
		highlightPaint.setAntiAlias(true);
		
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// set screen sizes depending upon orientation
		
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
			screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
		} else {
			screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
			screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
		}
		
	}

	/**
	 * Finds any items under the touch point and returns the top most one.
	 *
	 * @param p the touch point
	 * @return the topmost item at this position or null if there is none
	 */
    public Layer findItemAt(TouchPoint p) {
    	
    	float x = p.getX();
    	float y = p.getY();
        // Scans from the end so the topmost drawn layer wins when layers overlap.
        for (int i = items.size() - 1; i >= 0; i--) {

            // Every item must be a BitmapLayer, or this cast throws.
            BitmapLayer layer = (BitmapLayer) items.get(i);
            if (layer.contains(x, y)) {
                return layer;
            }
        }
        return null;
    }
	
	
	@Override
	public void applyBounds(Object item, Bounds bounds) {
		Layer layer = (Layer) item;
        
        float centerX = layer.getCenterX();
        float centerY = layer.getCenterY();
        // With bit 1 clear, the average of both scales is used; with it set, the separate X and Y
        // scales are.
        boolean updateScale = (mode & 2) == 0;
        float scale = (layer.getScaleX() + layer.getScaleY()) / 2f;
        boolean updateScaleXY = (mode & 2) != 0;
        bounds.set(centerX, centerY, updateScale, scale, updateScaleXY, layer.getScaleX(),
                layer.getScaleY(), (mode & 1) != 0, layer.getAngle());
		
	}

	/**
	 * Sets the items and places them on screen
	 */
	public void setItems(Context context, ArrayList<Layer> layers) {
		// Keeps the caller's list itself, so later changes to either side show in both.
		items = layers;
		Log.d("PhotoSortrView", "Width: " + getWidth());
		Log.d("PhotoSortrView", "Height: " + getHeight());
		locateItems(context);
	}

	/**
	 * Passes each item half the screen size when it is alone, else a third of it
	 *
	 */
	private void locateItems(Context context) { 
		
		int numItems = items.size();
		
		// A lone layer is loaded at half the screen sides, several at a third, e.g. 1080 becomes
		// 540 or 360.
		if (numItems == 1){
			
			Layer layer = items.get(0);
			layer.load(context, screenWidth / 2, screenHeight / 2);
			
		} else {
			
			for (int i = 0; i < numItems; i++) {
			
				Layer layer = items.get(i);
				layer.load(context, screenWidth / 3, screenHeight / 3);
			
			}
		
		}
	}

	/**
	 * When we are dragged, just put the item on top.
	 */
	@Override
	public void onItemDragged(Object item, TouchPoint p) {

			final Layer layer = (Layer) item;
			// Kept so the delete dialog can later find the layer at this point.
			this.p.set(p);
			if(layer!=null){
				// Moving the layer to the end puts it on top for drawing and hit testing.
				items.remove(layer);
				items.add(layer);
			}
			invalidate();
		
	}

	/**
	 * If we get a gesture, adjust the bounds of the view.
	 */
	@Override
	public boolean onItemGesture(Object item, Bounds bounds, TouchPoint p) {
		
		Layer layer = (Layer) item;
		this.p.set(p);
		((BitmapLayer)layer).setBounds(bounds);
		invalidate();
		return true;
	}

	@Override
	public boolean canDrag() {
		return false;
	}

	public void toggleMode() {
		mode = (mode + 1) % 3;
		invalidate();
	}

	/**
	 * Draw using the layer's draw method.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
			
		int n = items.size();
		for (int i = 0; i < n; i++) {
			Layer dragItem = items.get(i);
			dragItem.draw(canvas);
		}
	}

	/**
	 * Pass touch event to dragHelper for dragging.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Outside text mode touches are not consumed and pass to views below.
		if(MainActivity.textMode){

			// The detector only reports true for a double tap, since TapGestureListener handles
			// nothing else.
			if (gestureDetector.onTouchEvent(ev) && items.size()>0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("Delete");
				builder.setMessage("Are you sure you want to delete")
				.setCancelable(true)
				.setPositiveButton("Yes", new DeleteListener(this))
				.setNegativeButton("No", new DismissListener(this));
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			// The event still reaches dragHelper even when the dialog was opened.
			return dragHelper.onTouchEvent(ev);
		}
		return false;
	}
	
	/**
	 * Listens for double taps and ignores all other events.
	 */
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
	}
	


}
