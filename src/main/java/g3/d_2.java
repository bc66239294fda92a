/*
 * The handler of a hosted widget's own channel (kind 4): "scrollAxes" answers the widget's current
 * scroll axes, any other call is not implemented.
 */
package g3;

import android.view.View;

import a3.MethodCall;
import a3.MethodCallHandler;
import a3.m_2;

public final class d_2 implements MethodCallHandler {
    public final int kind;

    public final View widget;

    public d_2(int kind, View widget) {
        this.kind = kind;
        this.widget = widget;
    }

    @Override
    public void onMethodCall(MethodCall call, m_2 result) {
        if ("scrollAxes".equals(call.g)) {
            result.d(j.c_2.X(widget));
        } else {
            result.b();
        }
    }
}
