/*
 * Stand-in for the Flutter embedding: the engine. It holds the Dart executor, whose messenger
 * carries the channels, and the platform-views controller, whose registry holds the platform-view
 * factories by view type; createPlatformView asks one of them for a view, as the Dart side does
 * when it embeds a native view.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewsController;

public final class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Builds the view of the factory registered under viewType, or null when none is. */
    public PlatformView createPlatformView(String viewType, Context context, int viewId, Object args) {
        PlatformViewFactory factory = platformViewsController.getRegistry().getFactory(viewType);
        return factory != null ? factory.create(context, viewId, args) : null;
    }
}
