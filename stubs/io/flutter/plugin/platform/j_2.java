/*
 * Stand-in for the Flutter embedding: makes the native view for each platform-view request.
 */
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class j_2 {
    public final a3.s_2 codec;

    public j_2(a3.s_2 codec) {
        this.codec = codec;
    }

    public abstract i_2 a(Context context, int viewId, Object args);
}
