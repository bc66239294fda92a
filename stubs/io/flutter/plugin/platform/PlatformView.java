/*
 * Stand-in for the Flutter embedding: a native view embedded in the Flutter UI.
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
