/*
 * Pairs the view shown for one widget with the holder whose f field WidgetViewFactory fills.
 */
package app.tasks;

import android.view.View;

public final class WidgetPlatformView implements io.flutter.plugin.platform.i_2 {
    public final View view;

    public final t3.n_2 wrapper;

    public WidgetPlatformView(View view, t3.n_2 wrapper) {
        this.view = view;
        this.wrapper = wrapper;
    }
}
