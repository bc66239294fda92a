/*
 * The handler of a hosted widget's own channel: "scrollAxes" answers the widget's current scroll
 * axes, any other call is not implemented.
 */
package app.tasks;

import android.view.View;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class WidgetChannelHandler implements MethodChannel.MethodCallHandler {
    public final View widget;

    public WidgetChannelHandler(View widget) {
        this.widget = widget;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("scrollAxes".equals(call.method)) {
            result.success(ScrollAxes.of(widget));
        } else {
            result.notImplemented();
        }
    }
}
