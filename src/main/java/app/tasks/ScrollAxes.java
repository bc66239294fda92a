/*
 * ScrollAxes.of gives the scroll axes of a hosted widget as View.SCROLL_AXIS_* bits: vertical for
 * the lists and scroll views inside it, horizontal for its horizontal scroll views, 0 when it has
 * none.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public final class ScrollAxes {
    private ScrollAxes() {
    }

    public static int of(View view) {
        int axes = 0;
        if (view instanceof AbsListView || view instanceof ScrollView) {
            axes |= View.SCROLL_AXIS_VERTICAL;
        } else if (view instanceof HorizontalScrollView) {
            axes |= View.SCROLL_AXIS_HORIZONTAL;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                axes |= of(group.getChildAt(i));
            }
        }
        return axes;
    }
}
