/*
 * Keeps the last sent value in state.element and recomputes it from the widget through
 * ScrollAxes.of on each global layout pass, so repeated layouts with an unchanged value send
 * nothing.
 */
package app.tasks;

import android.appwidget.AppWidgetHostView;
import android.view.ViewTreeObserver;

// Reports the widget's scroll axes over the channel whenever they change.
public final class ScrollAxesListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AppWidgetHostView widget;

    public final kotlin.jvm.internal.Ref.IntRef state;

    public final io.flutter.plugin.common.MethodChannel channel;

    public ScrollAxesListener(AppWidgetHostView widget, kotlin.jvm.internal.Ref.IntRef state, io.flutter.plugin.common.MethodChannel channel) {
        this.widget = widget;
        this.state = state;
        this.channel = channel;
    }

    @Override
    public final void onGlobalLayout() {
        int axes = ScrollAxes.of(widget);
        // state.element starts at -1, so the first value that differs from it is sent.
        if (axes != state.element) {
            state.element = axes;
            channel.invokeMethod("scrollAxes", axes, null);
        }
    }
}
