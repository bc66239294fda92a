/*
 * The attach-state listener of a hosted widget (kind 3): on attach it adds the ScrollAxesListener
 * to the view tree observer and reports the axes once; on detach it removes it while the observer
 * is alive.
 */
package h;

import android.view.View;
import android.view.ViewTreeObserver;

import app.tasks.ScrollAxesListener;

public final class d_2 implements View.OnAttachStateChangeListener {
    public final int kind;

    public final ScrollAxesListener listener;

    public d_2(int kind, ScrollAxesListener listener) {
        this.kind = kind;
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
