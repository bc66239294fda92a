/*
 * Wraps another TypefaceCallback so a retrieved typeface is first applied to a TextPaint through
 * TextAppearance.applyTypefaceToPaint and then forwarded unchanged with its synchronous flag.
 * Failures are forwarded without touching the paint. TextAppearance.applyFontAsync creates it so
 * that a paint drawn with a fallback font is updated once the real font arrives.
 */
package app.textappearance;

import shared.TypefaceCallback;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class PaintUpdateCallback extends TypefaceCallback {
	public final TextAppearance appearance;
	public final Context context;
	public final TextPaint paint;
	public final TypefaceCallback callback;

	public PaintUpdateCallback(TextAppearance appearance, Context context, TextPaint paint, TypefaceCallback callback) {
		this.appearance = appearance;
		this.context = context;
		this.paint = paint;
		this.callback = callback;
	}

	@Override
	public final void onFontRetrievalFailed(int reason) {
		this.callback.onFontRetrievalFailed(reason);
	}

	@Override
	public final void onFontRetrieved(Typeface typeface, boolean synchronous) {
		TextAppearance appearance = this.appearance;
		Context context = this.context;
		TextPaint paint = this.paint;
		appearance.applyTypefaceToPaint(context, paint, typeface);
		this.callback.onFontRetrieved(typeface, synchronous);
	}
}
