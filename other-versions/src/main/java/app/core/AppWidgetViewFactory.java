/*
 * Builds the Android views that Flutter embeds for home-screen widgets. The creation method reads
 * a widget id from the creation arguments and asks the widget manager for that id's provider info.
 * If the info exists, it inflates a host view through the shared widget host; otherwise it shows a
 * placeholder label. Either view is wrapped in a WidgetPlatformView. A static helper turns pixel
 * layout changes into dp sizes and reports them to a hosted widget.
 */
package app.core;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SizeF;
import android.view.View;
import android.widget.TextView;

import codec.StandardCodec;

import collections.SharedOps;

import com.cymetro.launch_r.MainActivity;

import java.util.Map;

public final class AppWidgetViewFactory extends io.flutter.plugin.platform.PlatformViewFactory {
    public final MainActivity activity;
    public final AppWidgetHost host;
    public final AppWidgetManager manager;

    public AppWidgetViewFactory(MainActivity mainActivity, AppWidgetHost appWidgetHost, AppWidgetManager appWidgetManager) {
        // Creation arguments are decoded with StandardCodec, which is why the creation method
        // expects a Map.
        super(StandardCodec.INSTANCE);
        this.activity = mainActivity;
        this.host = appWidgetHost;
        this.manager = appWidgetManager;
    }

    public static void updateWidgetSize(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        // Returns early when only the position changed, e.g. a move from left 0 to 10 with the
        // width still 300, so the widget is not resized.
        if (width == oldRight - oldLeft && height == oldBottom - oldTop) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        // The int cast truncates: 301 px at density 2.0 gives 150.5 and is reported as 150 dp.
        int widthDp = (int) (width / density);
        int heightDp = (int) (height / density);
        AppWidgetHostView appWidgetHostView = view instanceof AppWidgetHostView ? (AppWidgetHostView) view : null;
        if (appWidgetHostView != null) {
            Bundle bundle = new Bundle();
            appWidgetHostView.updateAppWidgetSize(bundle, widthDp, heightDp, widthDp, heightDp);
            // The list-of-sizes overload exists only from API level 31, so newer devices get both
            // reports.
            if (Build.VERSION.SDK_INT >= 31) {
                appWidgetHostView.updateAppWidgetSize(new Bundle(), SharedOps.listOf(new SizeF(widthDp, heightDp)));
            }
        }
    }

    @Override // io.flutter.plugin.platform.PlatformViewFactory
    public final WidgetPlatformView a(Context context, Object obj) {
        View createView;
        Number number;
        Map map;
        AppWidgetProviderInfo appWidgetProviderInfo = null;
        if (obj instanceof Map) {
            map = (Map) obj;
        } else {
            map = null;
        }
        Object idValue = map != null ? map.get("id") : null;
        if (idValue instanceof Number) {
            number = (Number) idValue;
        } else {
            number = null;
        }
        // A missing map, a missing id or a non-numeric id all become -1, which skips the manager
        // lookup below.
        int intValue = number != null ? number.intValue() : -1;
        if (intValue >= 0) {
            // getAppWidgetInfo yields null for an id with no bound provider, which also leads to
            // the placeholder.
            appWidgetProviderInfo = this.manager.getAppWidgetInfo(intValue);
        }
        MainActivity mainActivity = this.activity;
        if (appWidgetProviderInfo == null) {
            TextView textView = new TextView(mainActivity);
            textView.setText("Widget unavailable");
            textView.setGravity(17);
            textView.setTextColor(-855638017);
            textView.setBackgroundColor(855638016);
            createView = textView;
        } else {
            createView = this.host.createView(mainActivity, intValue, appWidgetProviderInfo);
            // Only the real host view gets a layout listener; the placeholder never reports a
            // size.
            createView.addOnLayoutChangeListener(new WidgetLayoutListener());
        }
        return new WidgetPlatformView(createView);
    }
}
