/*
 * Holds shadow drawing state: a reusable Path, translucent black colours for the ambient (alpha
 * 68) and key (alpha 20) shadows, a fully transparent clear colour, and paints built from them.
 * The constructor gives ambientPaint the ambient colour and clearPaint transparency, and makes
 * fillPaint a copy of the dithered fill paint blurPaint.
 */
package ui.draw;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPainter {
	public static final int[] colors3 = new int[3];
	public static final float[] stops3 = { 0.0f, 0.5f, 1.0f };
	public static final int[] colors4 = new int[4];
	public static final float[] stops4 = { 0.0f, 0.0f, 0.5f, 1.0f };

	public final Path path = new Path();
	public final Paint fillPaint;
	public final Paint clearPaint = new Paint();
	public final Paint ambientPaint = new Paint();
	public final int ambientShadowColor = ColorUtils.setAlphaComponent(Color.BLACK, 68);
	public final int keyShadowColor = ColorUtils.setAlphaComponent(Color.BLACK, 20);
	public final Paint blurPaint;
	public final int clearColor = ColorUtils.setAlphaComponent(Color.BLACK, 0);

	public ShadowPainter() {
		ambientPaint.setColor(ambientShadowColor);
		clearPaint.setColor(Color.TRANSPARENT);

		blurPaint = new Paint(Paint.DITHER_FLAG);
		blurPaint.setStyle(Paint.Style.FILL);
		// Copied after the style is set, so fillPaint also fills and dithers.
		fillPaint = new Paint(blurPaint);
	}
}
