/*
 * The handler of a hosted widget's own channel (kind 4): "scrollAxes" answers the widget's current
 * scroll axes, any other call is not implemented.
 */
package g3;

import android.view.View;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class d_2 implements MethodChannel.MethodCallHandler {
    public final int kind;

    public final View widget;

    public d_2(int kind, View widget) {
        this.kind = kind;
        this.widget = widget;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("scrollAxes".equals(call.method)) {
            result.success(j.c_2.X(widget));
        } else {
            result.notImplemented();
        }
    }
}
