/*
 * Turns a source bitmap into a new ARGB_8888 bitmap of the same size by one of three paths. Colour
 * filters pass each pixel's channels to a ColorRule through applyRule. Neighbourhood filters
 * weight each 3x3 square through convolve. roundCorner clears pixels by their distance to the
 * corners. Every path first copies the pixels out with pixels, so the source is only read, and rgb
 * and clamp round and bound each computed channel.
 */
package com.dalvaria.turn.photo.effects;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

import java.util.Random;

/**
 * The photo filters. Each returns a new bitmap of the source's size and leaves the source as it
 * is. Channels are clamped to 0..255 and alpha is kept, but for roundCorner, which clears the
 * corners.
 */
public class ImageFilters {

	/**
	 * Shared by every applyFleaEffect call on this instance, so two calls on the same source give
	 * different noise.
	 */
	private Random random = new Random();

	/**
	 * A colour filter's rule: from a pixel's red, green and blue to its new colour, whose alpha is
	 * not used.
	 */
	private interface ColorRule {
		int apply(int r, int g, int b);
	}

	/**
	 * Black and white: pixels darker than mid grey turn black, the others white.
	 */
	public Bitmap applyBlackFilter(Bitmap src) {
		return applyRule(src, (r, g, b) -> luminance(r, g, b) < 128 ? Color.BLACK : Color.WHITE);
	}

	/**
	 * Keeps in each channel only the bits that the shading colour has.
	 */
	public Bitmap applyShading(Bitmap src, int color) {
		// The AND keeps a channel bit only where both have it: with color 0xFFFF0000, green and
		// blue become 0 and red stays; the alpha byte is dropped by applyRule's mask.
		return applyRule(src, (r, g, b) -> Color.rgb(r, g, b) & color);
	}

	/**
	 * Grey, then depth times each channel's factor added to it.
	 */
	public Bitmap applySepiaToning(Bitmap src, int depth, double red, double green, double blue) {
		return applyRule(src, (r, g, b) -> {
			double grey = luminance(r, g, b);
			return rgb(grey + depth * red, grey + depth * green, grey + depth * blue);
		});
	}

	/**
	 * Spreads the channels away from mid grey by ((100 + value) / 100) squared.
	 */
	public Bitmap applyContrast(Bitmap src, double value) {
		// value 0 gives factor 1 and no change, and 100 gives 4, so a red of 138 becomes 128 + 10
		// * 4 = 168; value -100 gives 0 and turns every channel to 128.
		double factor = Math.pow((100 + value) / 100, 2);
		return applyRule(src, (r, g, b) -> rgb(128 + (r - 128) * factor, 128 + (g - 128) * factor,
				128 + (b - 128) * factor));
	}

	public Bitmap applyBrightness(Bitmap src, int value) {
		return applyRule(src, (r, g, b) -> rgb(r + value, g + value, b + value));
	}

	/**
	 * Rounds each channel down to a multiple of bitOffset.
	 */
	public Bitmap decreaseColorDepth(Bitmap src, int bitOffset) {
		// Integer division drops the remainder: with bitOffset 64 a channel of 200 becomes 192; a
		// bitOffset of 0 throws ArithmeticException.
		return applyRule(src, (r, g, b) -> Color.rgb(r / bitOffset * bitOffset,
				g / bitOffset * bitOffset, b / bitOffset * bitOffset));
	}

	/**
	 * Each factor becomes an exponent of 1 / factor on the channel scaled to 0..1: 1 keeps it, and
	 * 2 lifts a red of 64 to 255 * sqrt(64 / 255), rounded to 128.
	 */
	public Bitmap applyGamma(Bitmap src, double red, double green, double blue) {
		return applyRule(src, (r, g, b) -> rgb(255 * Math.pow(r / 255.0, 1 / red),
				255 * Math.pow(g / 255.0, 1 / green), 255 * Math.pow(b / 255.0, 1 / blue)));
	}

	public Bitmap applyGrayscale(Bitmap src) {
		return applyRule(src, (r, g, b) -> {
			double grey = luminance(r, g, b);
			return rgb(grey, grey, grey);
		});
	}

	public Bitmap applyInvert(Bitmap src) {
		return applyRule(src, (r, g, b) -> Color.rgb(255 - r, 255 - g, 255 - b));
	}

	/**
	 * Moves each channel away from the pixel's grey by 1 + level times its distance to it, so
	 * level 0 keeps the colours and level 1 doubles their strength.
	 */
	public Bitmap applySaturation(Bitmap src, double level) {
		return applyRule(src, (r, g, b) -> {
			double grey = luminance(r, g, b), factor = 1 + level;
			return rgb(grey + (r - grey) * factor, grey + (g - grey) * factor,
					grey + (b - grey) * factor);
		});
	}

	/**
	 * Turns the hue by degree degrees around the grey axis.
	 */
	public Bitmap applyTint(Bitmap src, int degree) {
		// At degree 0, cos is 1 and sin 0, and each row reduces to its own channel because the
		// coefficients of the other two cancel.
		double cos = Math.cos(Math.toRadians(degree)), sin = Math.sin(Math.toRadians(degree));
		return applyRule(src, (r, g, b) -> rgb(
				r * (0.213 + cos * 0.787 - sin * 0.213) + g * (0.715 - cos * 0.715 - sin * 0.715)
						+ b * (0.072 - cos * 0.072 + sin * 0.928),
				r * (0.213 - cos * 0.213 + sin * 0.143) + g * (0.715 + cos * 0.285 + sin * 0.140)
						+ b * (0.072 - cos * 0.072 - sin * 0.283),
				r * (0.213 - cos * 0.213 - sin * 0.787) + g * (0.715 - cos * 0.715 + sin * 0.715)
						+ b * (0.072 + cos * 0.928 + sin * 0.072)));
	}

	/**
	 * Lightens each pixel by a random grey of its own.
	 */
	public Bitmap applyFleaEffect(Bitmap src) {
		return applyRule(src, (r, g, b) -> {
			int grey = random.nextInt(256);
			return Color.rgb(r | grey, g | grey, b | grey);
		});
	}

	public Bitmap applyEmboss(Bitmap src) {
		// The weights sum to 0, so a flat area lands on the offset 127 and only edges move away
		// from it.
		return convolve(src, new double[] { -1, 0, -1, 0, 4, 0, -1, 0, -1 }, 1, 127);
	}

	public Bitmap applyEngrave(Bitmap src) {
		return convolve(src, new double[] { -2, 0, 0, 0, 2, 0, 0, 0, 0 }, 1, 95);
	}

	/**
	 * Sharpens: each pixel less the mean of its neighbours.
	 */
	public Bitmap applyMeanRemoval(Bitmap src) {
		// The weights sum to 1, so a flat area keeps its colour; a channel of 100 among neighbours
		// of 90 becomes 900 - 720 = 180.
		return convolve(src, new double[] { -1, -1, -1, -1, 9, -1, -1, -1, -1 }, 1, 0);
	}

	/**
	 * Blends each pixel with the mean of its 3x3 square; value is the mean's share in percent.
	 */
	public Bitmap applySmooth(Bitmap src, double value) {
		// The nine weights sum to 8 * value + centre = 900, matching the divisor: value 0 leaves
		// the image as it is, and 100 gives the plain mean.
		double centre = value + 9 * (100 - value);
		return convolve(src, new double[] { value, value, value, value, centre, value, value,
				value, value }, 900, 0);
	}

	/**
	 * Clears the pixels outside corner arcs of radius round.
	 */
	public Bitmap roundCorner(Bitmap src, float round) {
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = pixels(src);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The distance past the nearest corner arc's centre, along each axis.
				double dx = Math.max(0, Math.max(round - (x + 0.5), x + 0.5 - (w - round)));
				double dy = Math.max(0, Math.max(round - (y + 0.5), y + 0.5 - (h - round)));
				// With round 10, pixel (0, 0) has dx = dy = 9.5 and 180.5 > 100, so it is cleared,
				// while (5, 5) gives 40.5 and stays; a round of 0 keeps dx and dy at 0 and clears
				// nothing.
				if (dx * dx + dy * dy > round * round) {
					pixels[y * w + x] = Color.TRANSPARENT;
				}
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Config.ARGB_8888);
	}

	private static Bitmap applyRule(Bitmap src, ColorRule rule) {
		int[] pixels = pixels(src);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Only this pixel is read, so the array can be overwritten in place; the rule's colour
			// loses its alpha byte and the source pixel's alpha is put back.
			pixels[i] = (p & 0xFF000000)
					| (rule.apply(Color.red(p), Color.green(p), Color.blue(p)) & 0xFFFFFF);
		}
		return Bitmap.createBitmap(pixels, src.getWidth(), src.getHeight(), Config.ARGB_8888);
	}

	/**
	 * Each channel becomes the kernel's weighted sum of its 3x3 square, edges repeated, divided by
	 * factor, plus offset.
	 */
	private static Bitmap convolve(Bitmap src, double[] kernel, double factor, double offset) {
		int w = src.getWidth(), h = src.getHeight();
		// Results go to a second array because every output reads nine inputs, which must stay
		// unchanged until all are done.
		int[] in = pixels(src), out = new int[in.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double r = 0, g = 0, b = 0;
				for (int k = 0; k < 9; k++) {
					// k runs over rows, then columns: k / 3 - 1 and k % 3 - 1 give offsets -1..1,
					// and clamp turns an offset past the border into the border pixel itself.
					int p = in[clamp(y + k / 3 - 1, h - 1) * w + clamp(x + k % 3 - 1, w - 1)];
					r += kernel[k] * Color.red(p);
					g += kernel[k] * Color.green(p);
					b += kernel[k] * Color.blue(p);
				}
				out[y * w + x] = (in[y * w + x] & 0xFF000000) | (rgb(r / factor + offset,
						g / factor + offset, b / factor + offset) & 0xFFFFFF);
			}
		}
		return Bitmap.createBitmap(out, w, h, Config.ARGB_8888);
	}

	private static int[] pixels(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	private static double luminance(int r, int g, int b) {
		return 0.299 * r + 0.587 * g + 0.114 * b;
	}

	/**
	 * Rounds, then clamps into 0..255: 300.4 becomes 255 and -3.2 becomes 0, so every filter may
	 * compute outside the range.
	 */
	private static int rgb(double r, double g, double b) {
		return Color.rgb(clamp((int) Math.round(r), 255), clamp((int) Math.round(g), 255),
				clamp((int) Math.round(b), 255));
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(max, value));
	}
}
