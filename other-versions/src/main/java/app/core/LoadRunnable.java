/*
 * Runs one of three package-manager queries on whatever thread executes it and posts the result to
 * the UI thread for the Flutter callback. The mode chooses between launchable apps, installed icon
 * packs and home-screen widget providers. The app's own package is left out of both the app and
 * widget results.
 */
package app.core;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import channel.ResultCallback;

import collections.EmptyList;
import collections.Maps;
import collections.SharedOps;

import com.cymetro.launch_r.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import text.ComponentPattern;

import tuples.Pair;

public final class LoadRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ResultCallback callback;

    public LoadRunnable(MainActivity mainActivity, ResultCallback resultCallback, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.callback = resultCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        ResultCallback callback = this.callback;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                int noFlags = MainActivity.NO_FLAGS;
                PackageManager packageManager = mainActivity.getPackageManager();
                // MAIN plus LAUNCHER matches the activities that appear in an app drawer.
                Intent intent = new Intent("android.intent.action.MAIN")
                        .addCategory("android.intent.category.LAUNCHER");
                HashSet seenPackages = new HashSet<>();
                ArrayList apps = new ArrayList<>();
                for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
                    String packageName = info.activityInfo.packageName;
                    // Skips this app's own package and, through the set, every activity after the
                    // first for a package. An app with two launcher activities therefore appears
                    // once, labelled after the one the query returned first.
                    if (!Objects.equals(packageName, mainActivity.getPackageName()) && seenPackages.add(packageName)) {
                        Pair[] pairs = new Pair[2];
                        pairs[0] = new Pair("package", packageName);
                        String label = info.loadLabel(packageManager).toString();
                        pairs[1] = new Pair("label", label);
                        apps.add(Maps.mapOf(pairs));
                    }
                }
                mainActivity.runOnUiThread(new ListResultTask(callback, apps, 1));
                return;
            }
            case 1: {
                int noFlags = MainActivity.NO_FLAGS;
                Object result;
                try {
                    ComponentPattern patterns = IconPack.patterns;
                    // Any failure while listing icon packs becomes an empty list, so Flutter still
                    // receives a result.
                    result = SharedOps.getInstalledIconPacks(mainActivity);
                } catch (Throwable ignored) {
                    result = EmptyList.INSTANCE;
                }
                mainActivity.runOnUiThread(new ResultTask(0, callback, result));
                return;
            }
            // Every mode other than 0 and 1 lists widgets.
            default: {
                int noFlags = MainActivity.NO_FLAGS;
                ArrayList widgets = new ArrayList<>();
                // A failure partway through keeps the widgets collected so far and still posts
                // them.
                try {
                    for (AppWidgetProviderInfo info : mainActivity.getAppWidgetManager().getInstalledProviders()) {
                        if (!Objects.equals(info.provider.getPackageName(), mainActivity.getPackageName())
                                && (info.widgetCategory & 1) != 0) {
                            widgets.add(mainActivity.describeWidget(info));
                        }
                    }
                } catch (Throwable ignored) {
                }
                mainActivity.runOnUiThread(new ListResultTask(callback, widgets, 0));
                return;
            }
        }
    }
}
