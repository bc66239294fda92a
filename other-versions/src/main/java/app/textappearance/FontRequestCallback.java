/*
 * Delivers an asynchronous font result to the FontTarget in the holder. A success hands over the
 * retrieved typeface, and a failure falls back to the typeface given at construction. Loading is
 * cleared only when updateTypeface returns true.
 */
package app.textappearance;

import shared.TypefaceCallback;

import common.ValueHolder;

import android.graphics.Typeface;

import display.FontTarget;

public final class FontRequestCallback extends TypefaceCallback {
    /**
     * Once this is set, both callbacks return without touching the target.
     */
    public boolean cancelled;
    public final Typeface typeface;
    public final ValueHolder holder;

    public FontRequestCallback(ValueHolder holder, Typeface typeface) {
        this.typeface = typeface;
        this.holder = holder;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        if (!this.cancelled) {
            FontTarget fontTarget = (FontTarget) this.holder.value;
            if (fontTarget.updateTypeface(this.typeface)) {
                fontTarget.setLoading(false);
            }
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean z) {
        if (!this.cancelled) {
            FontTarget fontTarget = (FontTarget) this.holder.value;
            if (fontTarget.updateTypeface(typeface)) {
                fontTarget.setLoading(false);
            }
        }
    }
}
