/*
 * Each invoke either creates a new AppWidgetHost for kind 0 or fetches the AppWidgetManager for
 * any other kind; nothing is stored here, so caching is up to whoever calls invoke.
 */
package app.tasks;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;

import com.cymetro.launch_r.MainActivity;

import functions.Factory;

/**
 * Lazily creates the widget host ({@code kind} 0) or the widget manager.
 */
public final class WidgetSupplier implements Factory {
    public final int kind;

    public final MainActivity activity;

    public WidgetSupplier(MainActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MainActivity mainActivity = activity;
        switch (kind) {
            case 0: {
                // 1024 is the host id, which must stay the same across runs for the host to match
                // widgets it allocated earlier.
                return new AppWidgetHost(mainActivity, 1024);
            }

            default: {
                return AppWidgetManager.getInstance(mainActivity);
            }
        }
    }

}
