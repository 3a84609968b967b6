package fr.elnobex.urway.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws its text in a typeface loaded from the assets.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface newType;

	public CustomTypefaceSpan(String family, Typeface type) {
		// The family goes to the superclass, but apply then replaces the typeface with the loaded
		// one.
		super(family);
		newType = type;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Measuring with the same typeface keeps the laid-out width in step with the drawn glyphs.
		apply(paint);
	}

	private void apply(Paint paint) {
		paint.setTypeface(newType);
	}
}
