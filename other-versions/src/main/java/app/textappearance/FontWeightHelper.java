/*
 * Derives a typeface whose weight follows the system font weight adjustment in the Configuration,
 * or returns null so the caller keeps its own typeface.
 */
package app.textappearance;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import corecompat.ConfigurationCompat;

public abstract class FontWeightHelper {
    // Shifts the typeface weight by the system font weight adjustment, kept within 1..1000.
    public static Typeface createWeightedTypeface(Configuration configuration, Typeface typeface) {
        int i;
        Typeface create;
        // The result is null below API 31, when the adjustment is Integer.MAX_VALUE or 0, or when
        // no typeface is given.
        if (Build.VERSION.SDK_INT >= 31 && (i = ConfigurationCompat.getFontWeightAdjustment(configuration)) != Integer.MAX_VALUE && i != 0 && typeface != null) {
            i = typeface.getWeight() + ConfigurationCompat.getFontWeightAdjustment(configuration);
            // Example: weight 900 with adjustment +300 gives 1200, which is clamped to 1000.
            if (i < 1) {
                i = 1;
            } else if (i > 1000) {
                i = 1000;
            }
            create = Typeface.create(typeface, i, typeface.isItalic());
            return create;
        }
        return null;
    }
}
