/*
 * Hands each layout change of a hosted widget to WidgetViewFactory.updateWidgetSize.
 */
package app.tasks;

import android.view.View;

public final class WidgetResizeListener implements View.OnLayoutChangeListener {
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        WidgetViewFactory.updateWidgetSize(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }
}
