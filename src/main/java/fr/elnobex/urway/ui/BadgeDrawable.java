/*
 * Draws a count badge over a menu icon. setCount stores the number as text and requests a redraw,
 * and draw then sizes the disc from the drawable's current bounds.
 */
package fr.elnobex.urway.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A red disc with a white count in the top right corner of a menu icon; nothing is drawn for 0.
 */
public class BadgeDrawable extends Drawable {

	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String count = "";

	public BadgeDrawable(Context context) {
		badgePaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The text is 11 scaled pixels, so it follows the user's font size setting.
		textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setCount(int count) {
		// Zero and negative counts both become empty text, which draw skips.
		this.count = count > 0 ? Integer.toString(count) : "";
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (count.length() == 0)
			return;
		Rect bounds = getBounds();
		// The radius is a quarter of the shorter side: bounds of 48 by 48 give radius 12 and a
		// centre 12 in from the right and the top, so the disc touches both edges.
		float radius = Math.min(bounds.width(), bounds.height()) / 4f;
		float centerX = bounds.right - radius;
		float centerY = bounds.top + radius;
		canvas.drawCircle(centerX, centerY, radius, badgePaint);
		// Lowering the baseline by a third of the text size centres the digits near the middle of
		// the disc.
		canvas.drawText(count, centerX, centerY + textPaint.getTextSize() / 3, textPaint);
	}

	/**
	 * Alpha and colour filters are ignored, so the paints keep their own colours.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
