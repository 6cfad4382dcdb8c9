/*
 * Builds the text screen. Three galleries set the font, a plain colour or a pattern shader on the
 * EditText's paint, two checkboxes toggle bold and italic spans, and Done renders the text into a
 * bitmap for the editor. The on and off flags and the ranges are package fields, so the toggle
 * listeners can change them, and afterTextChanged reapplies each style that is on after every
 * edit.
 */
package com.dalvaria.turn.photo.effects.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalvaria.turn.photo.effects.MainActivity;
import com.dalvaria.turn.photo.effects.R;

/**
 * Styles a text with a font, a colour or a pattern, bold and italic, and adds it to the editor
 * as a layer.
 */
public class TextActivity extends Activity implements OnItemClickListener, OnClickListener,
		TextWatcher {

	/**
	 * Each style's range is the whole text while the style is on.
	 */
	boolean boldOff = true, italicOff = true;
	/**
	 * The starts are 0; afterTextChanged sets both ends to the text's length.
	 */
	int boldStart, boldEnd, italicStart, italicEnd;
	private EditText textView;
	private ColorAdapter colorAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);

		textView = findViewById(R.id.textInput);
		textView.addTextChangedListener(this);
		colorAdapter = new ColorAdapter(this);
		setGallery(R.id.fontGallery).setAdapter(new FontAdapter(this));
		setGallery(R.id.colorGallery).setAdapter(colorAdapter);
		setGallery(R.id.patternGallery).setAdapter(new PatternAdapter(this));
		findViewById(R.id.boldOption).setOnClickListener(new BoldToggleListener(this));
		findViewById(R.id.italicOption).setOnClickListener(new ItalicToggleListener(this));
		findViewById(R.id.btn_done).setOnClickListener(this);
	}

	/**
	 * All three galleries report to this activity, and onItemClick tells them apart by the
	 * parent's id.
	 */
	private Gallery setGallery(int id) {
		Gallery gallery = findViewById(id);
		gallery.setOnItemClickListener(this);
		return gallery;
	}

	static void applyBold(TextActivity activity, int start, int end) {
		activity.applyStyle(Typeface.BOLD, start, end);
	}

	static void applyItalic(TextActivity activity, int start, int end) {
		activity.applyStyle(Typeface.ITALIC, start, end);
	}

	/**
	 * Replaces the style's span with one over [start, end); an empty range leaves none.
	 */
	private void applyStyle(int style, int start, int end) {
		Editable text = textView.getText();
		// Every span of this style is removed, not only the last one set, so the range added below
		// is the only one of this style that the method leaves.
		for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
			if (span.getStyle() == style) {
				text.removeSpan(span);
			}
		}
		if (end > start) {
			// Inclusive at both ends, so text typed at either edge of the range takes the style
			// too.
			text.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.fontGallery) {
			textView.setTypeface(Typeface.createFromAsset(getAssets(),
					FontAdapter.fontPaths[position]));
		} else if (parent.getId() == R.id.colorGallery) {
			// The shader is cleared first because, while it is set, it paints the letters in place
			// of the text colour.
			textView.getPaint().setShader(null);
			textView.setTextColor(Color.parseColor(colorAdapter.colors[position]));
		} else {
			// The pattern's tile is the one the gallery shows; it fills the letters in place of
			// the colour.
			Bitmap tile = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			textView.getPaint().setShader(new BitmapShader(tile, TileMode.REPEAT, TileMode.REPEAT));
			textView.invalidate();
		}
	}

	/**
	 * Done: draws the styled text on a bitmap just big enough for it and adds it to the editor.
	 * The result stays cancelled, so the editor does not open this screen again.
	 */
	@Override
	public void onClick(View v) {
		Editable text = textView.getText();
		// An empty text adds nothing, since a width of 0 would make createBitmap throw.
		if (text.length() > 0) {
			// The copy keeps the field's typeface, size and shader without changing the field's
			// own paint; the colour is taken from the field's current one.
			TextPaint paint = new TextPaint(textView.getPaint());
			paint.setColor(textView.getCurrentTextColor());
			int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
			StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
					.build();
			Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight(), Config.ARGB_8888);
			layout.draw(new Canvas(bitmap));
			MainActivity.addLayer(bitmap);
		}
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The ends follow every edit, so a style that is on keeps covering the whole text as it
		// grows or shrinks.
		boldEnd = italicEnd = s.length();
		if (!boldOff) {
			applyBold(this, boldStart, boldEnd);
		}
		if (!italicOff) {
			applyItalic(this, italicStart, italicEnd);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
