/*
 * Stand-in for the Flutter embedding: the engine. c.j is its messenger; s.f.g holds the
 * platform-view factories by view type, and createPlatformView asks one of them for a view, as
 * the Dart side does when it embeds a native view.
 */
package q2;

import android.content.Context;

import java.util.HashMap;

public final class c_2 {
    public final Dart c = new Dart();
    public final PlatformViews s = new PlatformViews();

    public static final class Dart {
        public final q0.d_2 j = new q0.d_2();
    }

    public static final class PlatformViews {
        public final Registry f = new Registry();
    }

    public static final class Registry {
        public final HashMap<String, Object> g = new HashMap<>();
    }

    /** Builds the view of the factory registered under viewType, or null when none is. */
    public io.flutter.plugin.platform.i_2 createPlatformView(String viewType, Context context, int viewId, Object args) {
        Object factory = s.f.g.get(viewType);
        return factory instanceof io.flutter.plugin.platform.j_2
                ? ((io.flutter.plugin.platform.j_2) factory).a(context, viewId, args) : null;
    }
}
