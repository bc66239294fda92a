/*
 * Turns this activity into a home-screen host for a Flutter engine: setupFlutterChannels connects
 * a named method channel, a platform-view factory for app widgets, a package-change receiver and a
 * static notification bridge. Requests that need another activity park a one-shot ResultCallback
 * (or a PendingWidget) in a field, and onActivityResult routes the answer back by request code and
 * then clears that field. Widget binding runs as a sequence: a pick result leads to
 * launchWidgetConfigure, which either finishes at once or starts the provider's configure screen,
 * and completeWidgetBinding ends it. The remaining methods render app icons and widget previews
 * into PNG byte arrays and describe widget providers as maps for the Dart side.
 */
package com.cymetro.launch_r;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import callback.ResultCallback;

import channel.MethodBridge;

import collections.Lists;
import collections.Maps;

import embedding.EngineActivity;

import engine.Engine;

import app.trace.LauncherMethodHandler;

import io.flutter.plugin.platform.r_2;
import io.flutter.plugin.platform.s_2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lang.Lazy;
import lang.Pair;

import app.core.AppWidgetViewFactory;
import app.core.IconPack;
import launcher.NotificationBridge;
import launcher.PackageChangeReceiver;
import launcher.WidgetPickTask;
import app.core.WidgetServiceSupplier;

import plugins.PluginRegistrant;

import widget.PendingWidget;

public final class MainActivity extends EngineActivity {
    public static final int NONE = 0;

    public MethodBridge channel;
    /**
     * One-shot reply for the REQ_PICK_ICON request; onActivityResult nulls it before answering, so
     * a later result with the same code finds null and sends nothing.
     */
    public ResultCallback pickDataCallback;
    /**
     * One-shot reply for the REQ_PICK_ICON_MASK request, cleared the same way as pickDataCallback
     * before it is answered.
     */
    public ResultCallback pickIconCallback;
    public volatile String pendingKey;

    public ResultCallback configureCallback;
    public ResultCallback speechCallback;
    /**
     * Widget id, provider info and reply callback held between the pick, configure and bind steps;
     * only completeWidgetBinding or onDestroy clear it.
     */
    public PendingWidget pendingWidget;

    public final String channelName = "com.cymetro.launch_r/launcher";

    private static final int REQ_PICK_APPWIDGET = 7001;

    private static final int REQ_CREATE_APPWIDGET = 7002;
    private static final int REQ_PICK_ICON = 7003;
    private static final int REQ_PICK_ICON_MASK = 7004;
    private static final int REQ_APPWIDGET_CONFIGURE = 7005;
    private static final int REQ_SPEECH = 7006;
    /**
     * Guards registration and unregistration of packageReceiver, so calling setupFlutterChannels
     * again does not register the receiver twice.
     */
    public boolean receiverRegistered;
    public final PackageChangeReceiver packageReceiver = new PackageChangeReceiver(this);
    /**
     * Three worker threads; onActivityResult uses them to run WidgetPickTask on a picked Uri off
     * the main thread.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Volatile because another thread may replace it; renderIconPng reads it once into a local so
     * one render uses a single pack throughout.
     */
    public volatile IconPack iconPack;

    /**
     * Registers the launcher channel handler, the app-widget platform view factory,
     * the package change receiver and the notification bridge for the given engine.
     */
    public final void setupFlutterChannels(Engine flutterEngine) {
        // Generated plugins are registered unless the static PluginRegistration.skip flag is set.
        if (!PluginRegistration.skip) {
            PluginRegistrant.registerWith(flutterEngine);
        }
        MethodBridge launcherChannel = new MethodBridge(flutterEngine.executor.messenger, channelName);
        channel = launcherChannel;
        // Incoming calls on the launcher channel go to LauncherMethodHandler, which receives this
        // activity and can reach its fields and methods.
        launcherChannel.setHandler(new LauncherMethodHandler(this));

        r_2 platformViews = flutterEngine.platformViews.registry;
        AppWidgetHost host = getAppWidgetHost();
        AppWidgetManager mgr = getAppWidgetManager();
        AppWidgetViewFactory factory = new AppWidgetViewFactory(this, host, mgr);
        // The registry's factory map is written directly; putting only when the key is absent
        // keeps the first factory registered for the widget view type.
        HashMap viewFactories = (HashMap) platformViews.f;
        if (!viewFactories.containsKey("com.cymetro.launch_r/widget")) {
            viewFactories.put("com.cymetro.launch_r/widget", factory);
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            filter.addAction("android.intent.action.PACKAGE_REPLACED");
            filter.addAction("android.intent.action.PACKAGE_CHANGED");
            filter.addDataScheme("package");
            // Android 13 (API 33) and later use the three-argument registerReceiver with flags;
            // older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(packageReceiver, filter, 4);
            } else {
                registerReceiver(packageReceiver, filter);
            }
            receiverRegistered = true;
        }
        // Static field shared with the notification listener service; onDestroy sets it back to
        // null so the listener stops reaching this activity.
        LaunchRNotificationListener.bridge = new NotificationBridge(this, launcherChannel);
    }

    /**
     * Each Lazy creates its value on first getValue; the supplier built with 0 backs
     * getAppWidgetHost and the one built with 1 backs getAppWidgetManager.
     */
    public final Lazy lazyWidgetHost = new Lazy(new WidgetServiceSupplier(this, 0));
    public final Lazy lazyWidgetManager = new Lazy(new WidgetServiceSupplier(this, 1));

    /**
     * Second step of binding a widget. A provider with no configure activity is finished as a
     * success at once. Otherwise its configure screen is started with request code
     * REQ_CREATE_APPWIDGET, and onActivityResult passes that outcome to completeWidgetBinding. If
     * the start throws, the binding fails and the id is released.
     */
    public final void launchWidgetConfigure() {
        PendingWidget pending = pendingWidget;
        if (pending == null) {
            return;
        }
        if (((AppWidgetProviderInfo) pending.info).configure == null) {
            completeWidgetBinding(true);
            return;
        }
        try {
            getAppWidgetHost().startAppWidgetConfigureActivityForResult(this, pending.widgetId, 0, REQ_CREATE_APPWIDGET, null);
        } catch (Exception e) {
            completeWidgetBinding(false);
        }
    }

    /**
     * Ends a pending binding exactly once: pendingWidget is cleared before the reply, so a second
     * call does nothing. Success replies with the widget id as an Integer. Failure deletes the
     * allocated id, ignoring errors from the host, and replies null.
     */
    public final void completeWidgetBinding(boolean success) {
        PendingWidget pending = pendingWidget;
        if (pending == null) {
            return;
        }
        int id = pending.widgetId;
        ResultCallback cb = (ResultCallback) pending.callback;
        this.pendingWidget = null;
        if (success) {
            cb.reply(Integer.valueOf(id));
        } else {
            try {
                getAppWidgetHost().deleteAppWidgetId(id);
            } catch (Exception ex) {
            }
            cb.reply(null);
        }
    }

    public final AppWidgetHost getAppWidgetHost() {
        return (AppWidgetHost) this.lazyWidgetHost.getValue();
    }

    /**
     * Routes activity results by request code; -1 is Activity.RESULT_OK. Each callback field is
     * read and cleared before replying, so every request is answered at most once. Codes this
     * class does not own go to the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList allResults;
        switch (requestCode) {
            // A cancelled pick fails the binding, which releases the widget id; an accepted pick
            // moves on to the configure step.
            case REQ_PICK_APPWIDGET:
                if (resultCode == -1) {
                    launchWidgetConfigure();
                } else {
                    completeWidgetBinding(false);
                }
                return;
            case REQ_CREATE_APPWIDGET:
                boolean z = resultCode == -1;
                completeWidgetBinding(z);
                return;
            // With no callback waiting, the result is dropped. A cancel or a missing Uri replies
            // null right away; otherwise WidgetPickTask in mode 1 answers from the executor.
            case REQ_PICK_ICON:
                Uri picked = resultCode == -1 && data != null ? data.getData() : null;
                ResultCallback cb = this.pickDataCallback;
                if (cb != null) {
                    this.pickDataCallback = null;
                    if (picked == null) {
                        cb.reply(null);
                        return;
                    } else {
                        this.executor.execute(new WidgetPickTask(this, picked, cb, 1));
                        return;
                    }
                }
                return;
            // Same flow as REQ_PICK_ICON, but WidgetPickTask runs in mode 0 with pickIconCallback.
            case REQ_PICK_ICON_MASK:
                Uri picked2 = resultCode == -1 && data != null ? data.getData() : null;
                ResultCallback cb2 = this.pickIconCallback;
                if (cb2 != null) {
                    this.pickIconCallback = null;
                    if (picked2 == null) {
                        cb2.reply(null);
                        return;
                    } else {
                        this.executor.execute(new WidgetPickTask(this, picked2, cb2, 0));
                        return;
                    }
                }
                return;
            // The reply is a Boolean that is true only for RESULT_OK; the callback is cleared even
            // when it is null.
            case REQ_APPWIDGET_CONFIGURE:
                ResultCallback cb3 = this.configureCallback;
                this.configureCallback = null;
                if (cb3 != null) {
                    cb3.reply(resultCode == -1);
                    return;
                }
                return;
            case REQ_SPEECH:
                ResultCallback cb4 = this.speechCallback;
                this.speechCallback = null;
                String str = null;
                // Only the first recognised phrase is sent back; a cancel, a missing intent or a
                // missing results list replies null.
                if (resultCode == -1 && data != null && (allResults = data.getStringArrayListExtra("android.speech.extra.RESULTS")) != null) {
                    str = (String) Lists.firstOrNull(allResults);
                }
                if (cb4 != null) {
                    cb4.reply(str);
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    /**
     * Tears down what setupFlutterChannels and the widget flow set up. Unregister errors are
     * ignored, and the flag is reset anyway. A widget still pending has its allocated id deleted,
     * and its callback is dropped without a reply. shutdown lets tasks already queued finish but
     * takes no new ones.
     */
    @Override
    public final void onDestroy() {
        if (this.receiverRegistered) {
            try {
                unregisterReceiver(this.packageReceiver);
            } catch (Exception ignored) {
            }
            this.receiverRegistered = false;
        }
        LaunchRNotificationListener.bridge = null;
        this.configureCallback = null;
        PendingWidget pw = this.pendingWidget;
        if (pw != null) {
            try {
                getAppWidgetHost().deleteAppWidgetId(pw.widgetId);
            } catch (Exception ignored) {
            }
            this.pendingWidget = null;
        }
        this.executor.shutdown();
        super.onDestroy();
    }

    /**
     * When the activity gets a HOME-category intent while it already exists, Dart is told through
     * a fire-and-forget "onHome" call. Nothing is sent before the channel has been created.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        MethodBridge c;
        super.onNewIntent(intent);
        if (intent.hasCategory("android.intent.category.HOME") && (c = this.channel) != null) {
            c.invoke("onHome", null, null);
        }
    }

    /**
     * The host receives widget updates only between onStart and onStop; errors from the host are
     * swallowed so the lifecycle call still completes.
     */
    @Override
    public final void onStart() {
        super.onStart();
        try {
            getAppWidgetHost().startListening();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onStop() {
        try {
            getAppWidgetHost().stopListening();
        } catch (Exception ex) {
        }
        super.onStop();
    }

    public final AppWidgetManager getAppWidgetManager() {
        return (AppWidgetManager) this.lazyWidgetManager.getValue();
    }

    /**
     * Describes one widget provider for Dart. Pixel sizes are divided by display density and
     * truncated to whole dp; for example a minWidth of 330 px at density 2.75 gives minW 120. The
     * maximum resize sizes and target cell counts exist only on API 31 and later, so those four
     * keys appear only there.
     */
    public final HashMap buildWidgetInfoMap(AppWidgetProviderInfo info) {
        PackageManager pm2 = getPackageManager();
        float density = getResources().getDisplayMetrics().density;
        String pkg = info.provider.getPackageName();
        String appLabel = pkg;
        // If the package's application info cannot be loaded, appLabel stays as the package name.
        try {
            String label = pm2.getApplicationLabel(pm2.getApplicationInfo(pkg, 0)).toString();
            appLabel = label;
        } catch (Exception ex) {
        }
        String component = info.provider.flattenToString();
        Pair pair = new Pair("component", component);
        Pair pair2 = new Pair("package", pkg);
        String label2 = info.loadLabel(pm2);
        // When loadLabel returns null the label falls back to the package name.
        Pair pair3 = new Pair("label", label2 != null ? label2 : pkg);
        Pair pair4 = new Pair("appLabel", appLabel);
        Pair pair5 = new Pair("minW", (int) (info.minWidth / density));
        Pair pair6 = new Pair("minH", (int) (info.minHeight / density));
        Pair pair7 = new Pair("minResizeW", (int) (info.minResizeWidth / density));
        Pair pair8 = new Pair("minResizeH", (int) (info.minResizeHeight / density));
        Pair pair9 = new Pair("resizeMode", info.resizeMode);
        HashMap map = new HashMap(Maps.mapCapacity(9));
        Maps.putAll(map, new Pair[]{pair, pair2, pair3, pair4, pair5, pair6, pair7, pair8, pair9});
        if (Build.VERSION.SDK_INT >= 31) {
            map.put("maxResizeW", (int) (info.maxResizeWidth / density));
            map.put("maxResizeH", (int) (info.maxResizeHeight / density));
            map.put("targetCellW", info.targetCellWidth);
            map.put("targetCellH", info.targetCellHeight);
        }
        return map;
    }

    /**
     * Returns a PNG of side size pixels for pkg. An icon pack is tried first: a mapped drawable,
     * looked up by launch component and then by package, is drawn as is. Otherwise the original
     * icon is composed over a pack background. Without a pack, or when neither path yields a
     * bitmap, the icon is drawn and clipped to the named shape. NameNotFoundException from
     * getApplicationIcon propagates.
     */
    public final byte[] renderIconPng(String pkg, int size, String shape, Integer adaptiveBgColor, Integer adaptiveFgColor) throws PackageManager.NameNotFoundException {
        Drawable original = getPackageManager().getApplicationIcon(pkg);
        IconPack pack = this.iconPack;
        if (pack != null) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
            String key = null;
            if (launch != null) {
                ComponentName component = launch.getComponent();
                if (component != null) {
                    key = component.getPackageName() + "/" + component.getClassName();
                }
            }
            String res = null;
            Drawable normalized = null;
            if (key != null && (res = (String) pack.componentToDrawable.get(key)) == null) {
                res = null;
            }
            // The package-wide mapping is used when no component mapping matched or the package
            // has no launch component.
            if (res == null) {
                res = (String) pack.packageToDrawable.get(pkg);
            }
            normalized = res == null ? null : pack.loadDrawable(res);
            // A mapped pack drawable fills the whole bitmap, and no shape mask or background is
            // applied to it.
            if (normalized != null) {
                Bitmap rawBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                normalized.setBounds(0, 0, size, size);
                normalized.draw(new Canvas(rawBitmap));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                rawBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bArr = baos.toByteArray();
                return bArr;
            }
            if (!pack.iconBacks.isEmpty()) {
                byte[] normalizePng = null;
                // The background is chosen from the package hash, so a package always gets the
                // same one; masking with Integer.MAX_VALUE clears the sign bit and keeps the index
                // from being negative. With 3 backgrounds, a hash of 7 picks index 1.
                Drawable backDrawable = pack.iconBacks.isEmpty() ? null : pack.loadDrawable((String) pack.iconBacks.get((pkg.hashCode() & Integer.MAX_VALUE) % pack.iconBacks.size()));
                if (backDrawable != null) {
                    Bitmap rawBitmap2 = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(rawBitmap2);
                    backDrawable.setBounds(0, 0, size, size);
                    backDrawable.draw(canvas);
                    // The icon and mask are drawn in a separate layer, so the CLEAR and DST modes
                    // below erase only the icon, not the background already drawn.
                    int saved = canvas.saveLayer(0.0f, 0.0f, size, size, null);
                    float s = size;
                    float sf = pack.scale;
                    // Worked example: size 192 and pack scale 0.75 give side 144 and inset 24, so
                    // the icon occupies 24 to 168.
                    float side = s * sf;
                    float inset = (s - side) / 2.0f;
                    // Adaptive branch: its layers are drawn about 1.5 times larger than side and
                    // centred. With side 144, full is about 215.99, fl is (int)(-11.99) = -11 and
                    // cl is 204. The result is then clipped to a rounded square with radius 0.22
                    // times side (31.68 here).
                    if (Build.VERSION.SDK_INT >= 26 && s_2.c(original)) {
                        AdaptiveIconDrawable adaptive = s_2.a(original);
                        float full = side / 0.6667f;
                        int fl = (int) ((s - full) / 2.0f);
                        int cl = fl + ((int) full);
                        Rect bounds = new Rect(fl, fl, cl, cl);
                        Drawable back = adaptive.getBackground();
                        if (back != null) {
                            back.setBounds(bounds);
                            back.draw(canvas);
                        }
                        Drawable fore = adaptive.getForeground();
                        if (fore != null) {
                            fore.setBounds(bounds);
                            fore.draw(canvas);
                        }
                        float radius = side * 0.22f;
                        Path clipPath = new Path();
                        clipPath.addRoundRect(new RectF(inset, inset, inset + side, inset + side), radius, radius, Path.Direction.CW);
                        // Inverse fill covers everything outside the rounded square, and CLEAR
                        // erases it from the layer.
                        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
                        Paint clearPaint = new Paint(1);
                        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawPath(clipPath, clearPaint);
                    } else {
                        // Other icons are drawn unscaled into the inset square.
                        int left = (int) inset;
                        int right = (int) (inset + side);
                        original.setBounds(left, left, right, right);
                        original.draw(canvas);
                    }
                    Drawable mask = pack.iconMask == null ? null : pack.loadDrawable(pack.iconMask);
                    if (mask != null) {
                        Bitmap maskBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        mask.setBounds(0, 0, size, size);
                        mask.draw(new Canvas(maskBitmap));
                        int center = size / 2;
                        // The centre pixel of the mask decides its sense. If its alpha is above
                        // 127, DST_IN keeps the icon where the mask is opaque. Otherwise DST_OUT
                        // cuts the icon away where the mask is drawn.
                        boolean opaque = Color.alpha(maskBitmap.getPixel(center, center)) > 127;
                        Paint maskPaint = new Paint(1);
                        maskPaint.setXfermode(new PorterDuffXfermode(opaque ? PorterDuff.Mode.DST_IN : PorterDuff.Mode.DST_OUT));
                        canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, maskPaint);
                    }
                    // Merging the layer puts the masked icon over the background; the overlay is
                    // then drawn on top at full size, outside the mask.
                    canvas.restoreToCount(saved);
                    Drawable upon = pack.iconUpon == null ? null : pack.loadDrawable(pack.iconUpon);
                    if (upon != null) {
                        upon.setBounds(0, 0, size, size);
                        upon.draw(canvas);
                    }
                    ByteArrayOutputStream normalizeOut = new ByteArrayOutputStream();
                    rawBitmap2.compress(Bitmap.CompressFormat.PNG, 100, normalizeOut);
                    normalizePng = normalizeOut.toByteArray();
                }
                if (normalizePng != null) {
                    return normalizePng;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(result);
        float sizeF = size;
        // Layer so that the shape clip at the end erases only this icon's pixels.
        int saved2 = canvas2.saveLayer(0.0f, 0.0f, sizeF, sizeF, null);
        if (Build.VERSION.SDK_INT >= 26 && s_2.c(original)) {
            AdaptiveIconDrawable adaptive2 = s_2.a(original);
            // Adaptive layers are extended by a quarter of the size on each side; for size 192,
            // bounds run from -48 to 240, so the layers' outer edges fall outside the bitmap.
            int extend = (int) (0.25f * sizeF);
            Rect bounds2 = new Rect(-extend, -extend, extend + size, extend + size);
            // Both colours must be given to theme the icon. On API 33 and later a monochrome layer
            // is tinted with the foreground colour over a solid background. Otherwise the
            // foreground's alpha is turned into a silhouette in the foreground colour.
            if (adaptiveBgColor != null && adaptiveFgColor != null) {
                Drawable themed = Build.VERSION.SDK_INT >= 33 ? adaptive2.getMonochrome() : null;
                if (themed != null) {
                    canvas2.drawColor(adaptiveBgColor.intValue());
                    Drawable tinted = themed.mutate();
                    tinted.setTint(adaptiveFgColor.intValue());
                    tinted.setBounds(bounds2);
                    tinted.draw(canvas2);
                } else {
                    Drawable rawFore = adaptive2.getForeground();
                    if (rawFore != null) {
                        Bitmap foreBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        rawFore.setBounds(bounds2);
                        rawFore.draw(new Canvas(foreBitmap));
                        // Counts pixels whose alpha is above 40. For a 100 px icon there are 10000
                        // pixels, so fewer than 200 or more than 8500 opaque ones trigger the
                        // plain-layer fallback below.
                        int[] pixels = new int[size * size];
                        foreBitmap.getPixels(pixels, 0, size, 0, 0, size, size);
                        int opaque2 = 0;
                        for (int alpha : pixels) {
                            if (Color.alpha(alpha) > 40) {
                                opaque2++;
                            }
                        }
                        float alphaRatio = (float) opaque2 / pixels.length;
                        if (alphaRatio < 0.02f || alphaRatio > 0.85f) {
                            foreBitmap.recycle();
                            // Foreground is nearly empty or nearly full: draw the plain adaptive layers instead
                            Drawable backFallback = adaptive2.getBackground();
                            if (backFallback != null) {
                                backFallback.setBounds(bounds2);
                                backFallback.draw(canvas2);
                            }
                            Drawable foreFallback = adaptive2.getForeground();
                            if (foreFallback != null) {
                                foreFallback.setBounds(bounds2);
                                foreFallback.draw(canvas2);
                            }
                        } else {
                            // SRC_IN keeps only the foreground's coverage and paints it entirely
                            // in the foreground colour, over the solid background.
                            canvas2.drawColor(adaptiveBgColor.intValue());
                            Paint monoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            monoPaint.setColorFilter(new PorterDuffColorFilter(adaptiveFgColor.intValue(), PorterDuff.Mode.SRC_IN));
                            canvas2.drawBitmap(foreBitmap, 0.0f, 0.0f, monoPaint);
                            foreBitmap.recycle();
                        }
                    } else {
                        // A missing foreground layer also gets the untinted layers.
                        Drawable back2 = adaptive2.getBackground();
                        if (back2 != null) {
                            back2.setBounds(bounds2);
                            back2.draw(canvas2);
                        }
                        Drawable fore2 = adaptive2.getForeground();
                        if (fore2 != null) {
                            fore2.setBounds(bounds2);
                            fore2.draw(canvas2);
                        }
                    }
                }
            } else {
                // Without both theme colours the adaptive layers are drawn untinted.
                Drawable back3 = adaptive2.getBackground();
                if (back3 != null) {
                    back3.setBounds(bounds2);
                    back3.draw(canvas2);
                }
                Drawable front = adaptive2.getForeground();
                if (front != null) {
                    front.setBounds(bounds2);
                    front.draw(canvas2);
                }
            }
        } else {
            // Icons outside the adaptive branch are drawn over a fixed background colour, inset by
            // 16 % of the size on each side; for size 192 the inset is 30, so the icon spans 30 to
            // 162.
            canvas2.drawColor(-855310);
            int inset2 = (int) (sizeF * 0.16f);
            original.setBounds(inset2, inset2, size - inset2, size - inset2);
            original.draw(canvas2);
        }
        // Any shape string not listed falls to the default superellipse outline. A null shape
        // throws a NullPointerException from the switch.
        Path path = new Path();
        switch (shape) {
            case "teardrop": {
                float full = sizeF / 2.0f;
                float tail = sizeF * 0.12f;
                // Corner radii go in pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the bottom-right corner gets the small radius, 0.12 times size (23.04 at
                // 192).
                path.addRoundRect(new RectF(0.0f, 0.0f, sizeF, sizeF), new float[]{full, full, full, full, tail, tail, full, full}, Path.Direction.CW);
                break;
            }
            case "circle":
                path.addOval(new RectF(0.0f, 0.0f, sizeF, sizeF), Path.Direction.CW);
                break;
            case "square": {
                // Square has slightly rounded corners: 0.08 times size, 15.36 px at 192.
                float radius2 = sizeF * 0.08f;
                path.addRoundRect(new RectF(0.0f, 0.0f, sizeF, sizeF), radius2, radius2, Path.Direction.CW);
                break;
            }
            case "hexagon": {
                float hcx = sizeF / 2.0f;
                float[] hxs = new float[6];
                float[] hys = new float[6];
                for (int h = 0; h < 6; h++) {
                    // Vertex h sits at h times 60 degrees minus 90 degrees on a circle of radius
                    // half the size, so vertex 0 is top centre and the rest follow clockwise on
                    // screen.
                    double angle = ((3.141592653589793d * h) / 3) - 1.5707963267948966d;
                    hxs[h] = hcx + (((float) Math.cos(angle)) * hcx);
                    hys[h] = hcx + (((float) Math.sin(angle)) * hcx);
                }
                // Each corner is rounded by cutting 28 % of the way along both adjacent edges and
                // joining the two cut points with a quadratic curve whose control point is the
                // vertex.
                float r = 0.28f;
                for (int h2 = 0; h2 < 6; h2++) {
                    int prev = (h2 + 5) % 6;
                    int next = (h2 + 1) % 6;
                    float px1 = hxs[h2] + ((hxs[prev] - hxs[h2]) * r);
                    float py1 = hys[h2] + ((hys[prev] - hys[h2]) * r);
                    float px2 = hxs[h2] + ((hxs[next] - hxs[h2]) * r);
                    float py2 = hys[h2] + ((hys[next] - hys[h2]) * r);
                    if (h2 == 0) {
                        path.moveTo(px1, py1);
                    } else {
                        path.lineTo(px1, py1);
                    }
                    path.quadTo(hxs[h2], hys[h2], px2, py2);
                }
                path.close();
                break;
            }
            default: {
                // Superellipse outline sampled at 161 points
                float half2 = sizeF / 2.0f;
                int i = 0;
                while (true) {
                    // t covers a full turn in 160 steps, so the last point (i equal to 160)
                    // repeats the first before the path is closed.
                    double t = i * 6.283185307179586 / 160;
                    double ct = Math.cos(t);
                    double st = Math.sin(t);
                    // Raising cos and sin to a power below 1 while keeping their sign pushes
                    // points toward the square's corners, giving a shape between a circle and a
                    // square.
                    float px = half2 + (((float) (Math.signum(ct) * Math.pow(Math.abs(ct), 0.4347826086956522))) * half2);
                    float py = half2 + (((float) (Math.signum(st) * Math.pow(Math.abs(st), 0.4347826086956522))) * half2);
                    if (i == 0) {
                        path.moveTo(px, py);
                    } else {
                        path.lineTo(px, py);
                    }
                    if (i == 160) {
                        path.close();
                        break;
                    } else {
                        i++;
                    }
                }
                break;
            }
        }
        // Inverse fill selects everything outside the outline, and CLEAR makes it transparent
        // inside the layer before the layer is merged.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        Paint shapePaint = new Paint(1);
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas2.drawPath(path, shapePaint);
        canvas2.restoreToCount(saved2);
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.PNG, 100, baos2);
        byte[] bArr2 = baos2.toByteArray();
        return bArr2;
    }

    /**
     * Finds the installed provider whose component equals the flattened name given, and renders
     * its preview image, or its icon when there is no preview. Null is returned for a null or
     * unparsable name, an unknown provider, or when neither drawable exists.
     */
    public final byte[] getWidgetPreviewPng(String component, int maxDp) {
        ComponentName cn;
        if (component == null || (cn = ComponentName.unflattenFromString(component)) == null) {
            return null;
        }
        Iterable providers = getAppWidgetManager().getInstalledProviders();
        Iterator it = providers.iterator();
        Object found;
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            Object element = it.next();
            if (Objects.equals(((AppWidgetProviderInfo) element).provider, cn)) {
                found = element;
                break;
            }
        }
        AppWidgetProviderInfo info = (AppWidgetProviderInfo) found;
        if (info == null) {
            return null;
        }
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        Drawable drawable = info.loadPreviewImage(this, densityDpi);
        if (drawable == null && (drawable = info.loadIcon(this, densityDpi)) == null) {
            return null;
        }
        // A drawable without an intrinsic size (0 or less) is treated as maxDp on that side.
        int pw = drawable.getIntrinsicWidth();
        Integer numValueOf = pw > 0 ? Integer.valueOf(pw) : null;
        int pw2 = numValueOf != null ? numValueOf.intValue() : maxDp;
        int ph = drawable.getIntrinsicHeight();
        Integer numValueOf2 = ph > 0 ? Integer.valueOf(ph) : null;
        int ph2 = numValueOf2 != null ? numValueOf2.intValue() : maxDp;
        // The longer side is scaled down to maxDp pixels, and smaller drawables are never
        // enlarged. For example, 600 by 300 with maxDp 200 gives 200 by 100. Each side is at least
        // 1, so createBitmap never gets a zero size.
        float scale = Math.min(1.0f, (float) maxDp / Math.max(pw2, ph2));
        int outW = Math.max(1, (int) (pw2 * scale));
        int outH = Math.max(1, (int) (ph2 * scale));
        Bitmap bmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, outW, outH);
        drawable.draw(new Canvas(bmp));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }
}
