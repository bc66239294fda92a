/*
 * Bridges a ResourcesFontCallback result back into a TextAppearance and on to a TypefaceCallback.
 * A success stores the typeface, restyled with textStyle, as the appearance's font and forwards it
 * with synchronous false. Both outcomes set fontLoaded, so later getFont calls return the stored
 * font without loading again.
 */
package app.textappearance;

import shared.TypefaceCallback;

import android.graphics.Typeface;

import fontres.ResourcesFontCallback;

public final class ReplyFontCallback extends ResourcesFontCallback {
    public final TextAppearance appearance;
    public final TypefaceCallback callback;

    public ReplyFontCallback(TextAppearance textAppearance, TypefaceCallback typefaceCallback) {
        this.appearance = textAppearance;
        this.callback = typefaceCallback;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        this.appearance.fontLoaded = true;
        this.callback.onFontRetrievalFailed(i);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        TextAppearance textAppearance = this.appearance;
        textAppearance.font = Typeface.create(typeface, textAppearance.textStyle);
        textAppearance.fontLoaded = true;
        this.callback.onFontRetrieved(textAppearance.font, false);
    }
}
