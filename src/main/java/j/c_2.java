/*
 * X gives the scroll axes of a hosted widget as View.SCROLL_AXIS_* bits: vertical for the lists
 * and scroll views inside it, horizontal for its horizontal scroll views, 0 when it has none.
 */
package j;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public final class c_2 {
    private c_2() {
    }

    public static int X(View view) {
        int axes = 0;
        if (view instanceof AbsListView || view instanceof ScrollView) {
            axes |= View.SCROLL_AXIS_VERTICAL;
        } else if (view instanceof HorizontalScrollView) {
            axes |= View.SCROLL_AXIS_HORIZONTAL;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                axes |= X(group.getChildAt(i));
            }
        }
        return axes;
    }
}
