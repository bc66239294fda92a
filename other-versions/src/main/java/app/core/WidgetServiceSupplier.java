/*
 * Supplies the activity's widget services on demand: mode 0 builds a new AppWidgetHost, and any
 * other mode returns the AppWidgetManager instance.
 */
package app.core;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;

import com.cymetro.launch_r.MainActivity;

import functions.Producer;

public final class WidgetServiceSupplier implements Producer {
    public final MainActivity activity;
    public final int mode;

    public WidgetServiceSupplier(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object produce() {
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                int noFlags = MainActivity.NO_FLAGS;
                // 1024 is the host id; each call creates another host object with that same id.
                return new AppWidgetHost(mainActivity, 1024);
            }
            default: {
                int noFlags = MainActivity.NO_FLAGS;
                return AppWidgetManager.getInstance(mainActivity);
            }
        }
    }
}
