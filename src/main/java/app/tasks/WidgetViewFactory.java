/*
 * Creates the view for each platform view request. An "id" number in the argument map selects the
 * app widget; an unknown or missing id gets a plain "Widget unavailable" text view instead. A
 * known widget becomes an AppWidgetHostView with a layout-change listener, a channel named from a
 * fixed prefix and the view id, and a ScrollAxesListener hooked in through an attach-state
 * listener. The holder handed to WidgetPlatformView starts with a NoCleanup value, which is
 * replaced by a WidgetDetachCleanup only for real widgets.
 */
package app.tasks;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SizeF;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cymetro.launch_r.MainActivity;

import java.util.Map;

public final class WidgetViewFactory extends io.flutter.plugin.platform.PlatformViewFactory {
    public final MainActivity activity;

    public final AppWidgetHost host;

    public final io.flutter.plugin.common.BinaryMessenger messenger;

    public final AppWidgetManager manager;

    public WidgetViewFactory(MainActivity activity, AppWidgetHost host, AppWidgetManager manager, io.flutter.plugin.common.BinaryMessenger messenger) {
        super(io.flutter.plugin.common.StandardMessageCodec.INSTANCE);
        this.activity = activity;
        this.host = host;
        this.manager = manager;
        this.messenger = messenger;
    }

    // Passes the new size in dp to the widget when its layout size changes.
    public static void updateWidgetSize(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        if (width == oldRight - oldLeft && height == oldBottom - oldTop) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        int dpW = (int) (width / density);
        int dpH = (int) (height / density);
        AppWidgetHostView host = view instanceof AppWidgetHostView ? (AppWidgetHostView) view : null;
        if (host == null) {
            return;
        }
        // The same dp size is given as both minimum and maximum, and API 31 and later also receive
        // it through the SizeF-based overload.
        host.updateAppWidgetSize(new Bundle(), dpW, dpH, dpW, dpH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            host.updateAppWidgetSize(new Bundle(), java.util.Collections.singletonList(new SizeF(dpW, dpH)));
        }
    }

    @Override
    public final WidgetPlatformView create(Context context, int viewId, Object args) {
        AppWidgetProviderInfo info;
        Object id;
        Map map = args instanceof Map ? (Map) args : null;
        if (map != null) {
            id = map.get("id");
        } else {
            id = null;
        }
        Number number = id instanceof Number ? (Number) id : null;
        // A missing, non-map or non-numeric argument gives -1, which skips the provider lookup and
        // leads to the placeholder.
        int widgetId = number != null ? number.intValue() : -1;
        if (widgetId >= 0) {
            info = manager.getAppWidgetInfo(widgetId);
        } else {
            info = null;
        }
        kotlin.jvm.internal.Ref.ObjectRef holder = new kotlin.jvm.internal.Ref.ObjectRef();
        holder.element = new NoCleanup();
        View widget;
        if (info == null) {
            TextView textView = new TextView(activity);
            widget = textView;
            textView.setText("Widget unavailable");
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(-855638017);
            widget.setBackgroundColor(855638016);
        } else {
            AppWidgetHostView host = this.host.createView(activity, widgetId, info);
            widget = host;
            widget.addOnLayoutChangeListener(new WidgetResizeListener());
            String prefix = "com.cymetro.launch_r/widget/";
            io.flutter.plugin.common.MethodChannel channel = new io.flutter.plugin.common.MethodChannel(messenger, prefix + viewId);
            kotlin.jvm.internal.Ref.IntRef axesState = new kotlin.jvm.internal.Ref.IntRef();
            axesState.element = -1;
            channel.setMethodCallHandler(new WidgetChannelHandler(widget));
            ScrollAxesListener listener = new ScrollAxesListener(host, axesState, channel);
            WidgetAttachListener attachListener = new WidgetAttachListener(listener);
            widget.addOnAttachStateChangeListener(attachListener);
            // Android sends no attach event to a view that is already attached, so the callback is
            // invoked directly to start listening.
            if (widget.isAttachedToWindow()) {
                attachListener.onViewAttachedToWindow(widget);
            }
            holder.element = new WidgetDetachCleanup(host, attachListener, listener, channel);
        }
        return new WidgetPlatformView(widget, holder);
    }
}
