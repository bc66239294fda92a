/*
 * Holds the widget or placeholder view that Flutter embeds as a platform view.
 */
package app.core;

import android.view.View;

public final class WidgetPlatformView implements io.flutter.plugin.platform.PlatformView {
    public final View view;

    public WidgetPlatformView(View view) {
        this.view = view;
    }
}
