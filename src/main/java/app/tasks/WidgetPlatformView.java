/*
 * Pairs the view shown for one widget with the holder whose element WidgetViewFactory fills;
 * dispose runs that cleanup.
 */
package app.tasks;

import android.view.View;

public final class WidgetPlatformView implements io.flutter.plugin.platform.PlatformView {
    public final View view;

    public final kotlin.jvm.internal.Ref.ObjectRef wrapper;

    public WidgetPlatformView(View view, kotlin.jvm.internal.Ref.ObjectRef wrapper) {
        this.view = view;
        this.wrapper = wrapper;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void dispose() {
        ((kotlin.jvm.functions.Function0) wrapper.element).invoke();
    }
}
