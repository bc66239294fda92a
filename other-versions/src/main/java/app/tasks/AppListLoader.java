/*
 * Gathers one of three lists off the UI thread, chosen by kind, and posts the result back through
 * runOnUiThread so the ResultCallback runs on the UI thread. Kind 0 queries launcher activities
 * and builds package/label maps, kind 1 loads a saved list through FontHelper, and any other kind
 * collects home-screen widget descriptions. Kind 1 and the default branch catch every Throwable
 * and still report success with what they gathered, possibly nothing, while an exception in kind 0
 * escapes run before any callback is posted.
 */
package app.tasks;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import bridge.ResultCallback;

import collections.EmptyItems;
import collections.MapFactory;

import com.cymetro.launch_r.MainActivity;

import core.KeyValue;

import helpers.FontHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * Collects launcher apps, a saved list or home-screen widgets in the background and hands the
 * result to the callback on the UI thread.
 */
public final class AppListLoader implements Runnable {
    public final int kind;

    public final MainActivity activity;

    public final ResultCallback callback;

    public AppListLoader(MainActivity activity, ResultCallback callback, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final ResultCallback resultCallback = callback;
        final MainActivity mainActivity = activity;
        switch (kind) {
            case 0: {
                PackageManager pm = mainActivity.getPackageManager();
                Intent launcherIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
                // HashSet.add returns false on a repeat, so a package with two launcher activities
                // yields only the first one returned by the query.
                HashSet seen = new HashSet();
                ArrayList out = new ArrayList();
                for (ResolveInfo info : pm.queryIntentActivities(launcherIntent, 0)) {
                    String pkg = info.activityInfo.packageName;
                    // Skip this launcher itself and packages with several launcher activities.
                    if (!Objects.equals(pkg, mainActivity.getPackageName()) && seen.add(pkg)) {
                        KeyValue[] entries = new KeyValue[2];
                        entries[0] = new KeyValue("package", pkg);
                        String label = info.loadLabel(pm).toString();
                        entries[1] = new KeyValue("label", label);
                        // Each entry is a two-key map such as {package=..., label=...}, and
                        // entries keep the order in which queryIntentActivities returned them.
                        out.add(MapFactory.mapOf(entries));
                    }
                }
                mainActivity.runOnUiThread(new ArrayListCallback(resultCallback, out, 0));
                return;
            }

            case 1: {
                List list;
                try {
                    list = FontHelper.loadList(mainActivity);
                } catch (Throwable e) {
                    // Any failure, even an Error, falls back to the shared empty list instead of
                    // reporting an error.
                    list = EmptyItems.INSTANCE;
                }
                mainActivity.runOnUiThread(new ListResultCallback(resultCallback, list, 0));
                return;
            }

            default: {
                ArrayList list = new ArrayList();
                try {
                    for (AppWidgetProviderInfo info : mainActivity.getWidgetManager().getInstalledProviders()) {
                        // Skips this app's own widgets and keeps only providers whose category
                        // bitmask has the home-screen bit; a keyguard-only widget, category 2,
                        // gives 2 & 1 = 0 and is left out.
                        if (!Objects.equals(info.provider.getPackageName(), mainActivity.getPackageName())
                                && (info.widgetCategory & AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN) != 0) {
                            list.add(mainActivity.describeWidget(info));
                        }
                    }
                } catch (Throwable e) {
                }
                // An exception part way through the loop leaves the widgets collected so far in
                // list, and those are still reported as success.
                mainActivity.runOnUiThread(new ArrayListCallback(resultCallback, list, 1));
                return;
            }
        }
    }

}
