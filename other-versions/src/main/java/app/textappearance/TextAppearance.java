/*
 * Holds text appearance attributes read once from a style resource and applies them to a
 * TextPaint. Typeface work shares the mutable font and fontLoaded fields. getFont loads
 * synchronously, fetchFont loads asynchronously through ReplyFontCallback, and resolveTypeface
 * fills any gap from the family name or the generic family. applyToPaint sets colors and shadow.
 * Its applyFontAsync step applies a fallback at once and replaces it when the font resource
 * finishes loading.
 */
package app.textappearance;

import shared.TypefaceCallback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import styleable.TextAppearanceStyleable;

import fontres.FontResourcesLoader;
import fontres.ResourcesFontCallback;

public final class TextAppearance {
	public final ColorStateList textColor;
	public final ColorStateList shadowColor;
	public final String fontFamilyName;
	public final float shadowDx;
	public final float shadowDy;
	public final float shadowRadius;
	public final int fontResId;
	public final int textStyle;
	public final int fontFamilyType;
	/**
	 * Set true once loading has finished or failed; after that, getFont returns font as it is.
	 */
	public boolean fontLoaded = false;
	public Typeface font;
	public float textSize;
	public final float letterSpacing;
	public final boolean hasLetterSpacing;

	public TextAppearance(Context context, int styleResId) {
		TypedArray array = context.obtainStyledAttributes(styleResId, TextAppearanceStyleable.TextAppearance);
		this.textSize = array.getDimension(0, 0.0F);
		this.textColor = TypefaceCallback.getColorStateList(context, array, 3);
		TypefaceCallback.getColorStateList(context, array, 4);
		TypefaceCallback.getColorStateList(context, array, 5);
		this.textStyle = array.getInt(2, 0);
		this.fontFamilyType = array.getInt(1, 1);
		int fontIndex;
		// Index 12 takes precedence over index 10 when present. The resource id and the family
		// name are both read from the chosen index.
		if (array.hasValue(12)) {
			fontIndex = 12;
		} else {
			fontIndex = 10;
		}

		this.fontResId = array.getResourceId(fontIndex, 0);
		this.fontFamilyName = array.getString(fontIndex);
		array.getBoolean(14, false);
		this.shadowColor = TypefaceCallback.getColorStateList(context, array, 6);
		this.shadowDx = array.getFloat(7, 0.0F);
		this.shadowDy = array.getFloat(8, 0.0F);
		this.shadowRadius = array.getFloat(9, 0.0F);
		array.recycle();
		// Letter spacing comes from a second styleable array. hasLetterSpacing records whether the
		// style set it, because 0 is also a valid spacing.
		TypedArray letterSpacingArray = context.obtainStyledAttributes(styleResId, TextAppearanceStyleable.TextAppearanceFontFamily);
		this.hasLetterSpacing = letterSpacingArray.hasValue(0);
		this.letterSpacing = letterSpacingArray.getFloat(0, 0.0F);
		letterSpacingArray.recycle();
	}

	/**
	 * Fills font only while it is still null. It tries fontFamilyName first, then fontFamilyType
	 * (1 sans-serif, 2 serif, 3 monospace, anything else default) restyled with textStyle.
	 * Example: type 2 with style 1 gives a bold serif.
	 */
	public final void resolveTypeface() {
		if (this.font == null) {
			String familyName = this.fontFamilyName;
			if (familyName != null) {
				this.font = Typeface.create(familyName, this.textStyle);
			}
		}

		if (this.font == null) {
			int familyType = this.fontFamilyType;
			if (familyType != 1) {
				if (familyType != 2) {
					if (familyType != 3) {
						this.font = Typeface.DEFAULT;
					} else {
						this.font = Typeface.MONOSPACE;
					}
				} else {
					this.font = Typeface.SERIF;
				}
			} else {
				this.font = Typeface.SANS_SERIF;
			}

			int style = this.textStyle;
			this.font = Typeface.create(this.font, style);
		}

	}

	/**
	 * Loads the font resource synchronously at most once. Loader errors are swallowed or logged,
	 * resolveTypeface supplies the fallback, and fontLoaded is set whatever the outcome.
	 */
	public final Typeface getFont(Context context) {
		if (this.fontLoaded) {
			return this.font;
		} else {
			if (!context.isRestricted()) {
				try {
					Typeface typeface = FontResourcesLoader.loadFont(context, this.fontResId);
					this.font = typeface;
					if (typeface != null) {
						this.font = Typeface.create(typeface, this.textStyle);
					}
				} catch (UnsupportedOperationException | android.content.res.Resources.NotFoundException ignored) {
					// no usable font resource; the fallback below applies
				} catch (Exception e) {
					StringBuilder message = new StringBuilder("Error loading font ");
					message.append(this.fontFamilyName);
					Log.d("TextAppearance", message.toString(), e);
				}
			}

			this.resolveTypeface();
			this.fontLoaded = true;
			return this.font;
		}
	}

	/**
	 * Reports a typeface to callback synchronously when it is already available or fontResId is 0,
	 * and otherwise later through ReplyFontCallback. Either way, font already holds a fallback
	 * before the request starts.
	 */
	public final void fetchFont(Context context, TypefaceCallback callback) {
		if (this.hasFontResource(context)) {
			this.getFont(context);
		} else {
			this.resolveTypeface();
		}

		if (this.fontResId == 0) {
			this.fontLoaded = true;
		}

		if (this.fontLoaded) {
			callback.onFontRetrieved(this.font, true);
		} else {
			try {
				ResourcesFontCallback fontCallback = new ReplyFontCallback(this, callback);
				ThreadLocal typedValueHolder = FontResourcesLoader.typedValueHolder;
				// A restricted context fails the request at once with reason -4 instead of calling
				// the loader.
				if (context.isRestricted()) {
					fontCallback.reportFailure(-4);
				} else {
					FontResourcesLoader.requestFont(context, this.fontResId, new TypedValue(), 0, fontCallback, false, false);
				}
			} catch (android.content.res.Resources.NotFoundException e) {
				this.fontLoaded = true;
				callback.onFontRetrievalFailed(1);
			} catch (Exception e) {
				StringBuilder message = new StringBuilder("Error loading font ");
                message.append(this.fontFamilyName);
				Log.d("TextAppearance", message.toString(), e);
				this.fontLoaded = true;
				callback.onFontRetrievalFailed(-3);
			}
		}

	}

	/**
	 * Probes the loader for fontResId without a callback. Returns true only when a typeface comes
	 * back immediately, and false for id 0 or a restricted context.
	 */
	public final boolean hasFontResource(Context context) {
		Typeface typeface;
		if (this.fontResId != 0) {
			ThreadLocal typedValueHolder = FontResourcesLoader.typedValueHolder;
			if (context.isRestricted()) {
				typeface = null;
			} else {
				typeface = FontResourcesLoader.requestFont(context, this.fontResId, new TypedValue(), 0, (ResourcesFontCallback) null, false, true);
			}
		} else {
			typeface = null;
		}

		boolean found;
		if (typeface != null) {
			found = true;
		} else {
			found = false;
		}

		return found;
	}

	/**
	 * Each color is chosen from its state list for the paint's drawableState, falling back to the
	 * list's default color. A missing text color gives opaque black (0xFF000000), and a missing
	 * shadow color gives 0, a transparent shadow.
	 */
	public final void applyToPaint(Context context, TextPaint paint, TypefaceCallback callback) {
		int color;
		this.applyFontAsync(context, paint, callback);
		ColorStateList colors;
		if (this.textColor != null) {
			colors = this.textColor;
			color = colors.getColorForState(paint.drawableState, colors.getDefaultColor());
		} else {
			color = -16777216;
		}

		paint.setColor(color);
		if (this.shadowColor != null) {
			colors = this.shadowColor;
			color = colors.getColorForState(paint.drawableState, colors.getDefaultColor());
		} else {
			color = 0;
		}

		paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, color);
	}

	/**
	 * With fontResId 0, fetchFont reports synchronously, so the PaintUpdateCallback applies the
	 * typeface a second time straight away.
	 */
	public final void applyFontAsync(Context context, TextPaint paint, TypefaceCallback callback) {
		if (this.hasFontResource(context)) {
			this.applyTypefaceToPaint(context, paint, this.getFont(context));
		} else {
			this.resolveTypeface();
			this.applyTypefaceToPaint(context, paint, this.font);
			this.fetchFont(context, new PaintUpdateCallback(this, context, paint, callback));
		}

	}

	public final void applyTypefaceToPaint(Context context, TextPaint paint, Typeface typeface) {
		Typeface weighted = FontWeightHelper.createWeightedTypeface(context.getResources().getConfiguration(), typeface);
		if (weighted != null) {
			typeface = weighted;
		}

		paint.setTypeface(typeface);
		// style bits the typeface lacks are emulated on the paint
		int missingStyle = this.textStyle & ~typeface.getStyle();
		boolean fakeBold;
		if ((missingStyle & 1) != 0) {
			fakeBold = true;
		} else {
			fakeBold = false;
		}

		paint.setFakeBoldText(fakeBold);
		float skew;
		// Example: textStyle 3 on a typeface of style 1 leaves 2 missing, giving no fake bold but
		// a -0.25 skew.
		if ((missingStyle & 2) != 0) {
			skew = -0.25F;
		} else {
			skew = 0.0F;
		}

		paint.setTextSkewX(skew);
		paint.setTextSize(this.textSize);
		// Without the attribute, the paint keeps whatever letter spacing it already had.
		if (this.hasLetterSpacing) {
			skew = this.letterSpacing;
			paint.setLetterSpacing(skew);
		}

	}
}
