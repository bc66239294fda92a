/*
 * Undoes what WidgetViewFactory wires onto a hosted widget when its invoke method runs. It removes the
 * attach-state listener, removes the layout listener while the tree observer is alive, and passes
 * null to the channel's setMethodCallHandler.
 */
package app.tasks;

import android.appwidget.AppWidgetHostView;
import android.view.ViewTreeObserver;

public final class WidgetDetachCleanup implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final AppWidgetHostView view;

    public final WidgetAttachListener attachListener;

    public final ScrollAxesListener layoutListener;

    public final io.flutter.plugin.common.MethodChannel channel;

    public WidgetDetachCleanup(AppWidgetHostView view, WidgetAttachListener attachListener, ScrollAxesListener layoutListener, io.flutter.plugin.common.MethodChannel channel) {
        this.view = view;
        this.attachListener = attachListener;
        this.layoutListener = layoutListener;
        this.channel = channel;
    }

    @Override
    public final kotlin.Unit invoke() {
        view.removeOnAttachStateChangeListener(attachListener);
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Removing listeners from a ViewTreeObserver that is no longer alive throws, hence the
        // check.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
        channel.setMethodCallHandler(null);
        return kotlin.Unit.INSTANCE;
    }
}
