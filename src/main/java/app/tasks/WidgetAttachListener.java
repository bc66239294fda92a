/*
 * The attach-state listener of a hosted widget: on attach it adds the ScrollAxesListener
 * to the view tree observer and reports the axes once; on detach it removes it while the observer
 * is alive.
 */
package app.tasks;

import android.view.View;
import android.view.ViewTreeObserver;

public final class WidgetAttachListener implements View.OnAttachStateChangeListener {
    public final ScrollAxesListener listener;

    public WidgetAttachListener(ScrollAxesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        listener.onGlobalLayout();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }
}
