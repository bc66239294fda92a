/*
 * Serves several callback roles from one class, each reading the constructor's target as a
 * different type. The roles are a view filter over a Class array, an IME content commit into an
 * input connection, a platform-channel dispatcher for the launcher's MainActivity, and a relay of
 * key event replies. onMethodCall answers each named call inline, hands the result to a task on
 * the activity's executor, or parks it in a field on MainActivity to be answered after an activity
 * result. A parked callback that is still set makes a repeat request of the same kind answer null
 * at once.
 */
package app.trace;

import common.ValueHolder;

import android.app.ActivityOptions;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import app.core.IconLoadTask;
import app.core.LoadRunnable;
import app.core.MultiTask;
import app.core.ReadBytesTask;

import com.cymetro.launch_r.LaunchRNotificationListener;
import com.cymetro.launch_r.MainActivity;

import keyevent.MessageReply;

import corecompat.ContentInfoBuilder;
import corecompat.ContentInfoBuilderApi31;
import corecompat.ContentInfoBuilderCompat;
import corecompat.InputConnectionCompat;

import launcher.InputConnectionTarget;
import launcher.PendingWidget;

import inputcontent.InputContentInfoCompat;

import collections.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import internal.Intrinsics;

import plugin.MethodResult;

import text.StringUtils;

import messaging.MessageHandler;
import messaging.MethodCall;
import messaging.MethodCallHandler;

public final class LauncherMethodHandler implements ViewFilter, MethodCallHandler, MessageHandler {
    /**
     * Its type depends on the role in use: Class[] for matches, InputConnectionTarget for
     * commitContent, MainActivity for onMethodCall, and another LauncherMethodHandler for
     * onMessage. Any other type makes the cast in that method throw ClassCastException.
     */
    public final Object target;

    public LauncherMethodHandler(Object target) {
        this.target = target;
    }

    /**
     * True when the view is an instance of any class in the array, so an empty array matches
     * nothing.
     */
    @Override
    public boolean matches(View view) {
        Class[] clsArr = (Class[]) target;
        for (int i = 0; i < clsArr.length; i++) {
            if (clsArr[i].isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Commits IME content by building a content info with source 2, the link URI and the extras,
     * and passing it to InputConnectionCompat. Returns true only when that call returns null, and
     * false when the permission request throws.
     */
    public boolean commitContent(ValueHolder valueHolder, int flags, Bundle bundle) {
        InputConnectionTarget inputConnectionTarget = (InputConnectionTarget) target;
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 25 or later with flag bit 1 set, read permission is requested before committing,
        // and the content info object is also added to the extras.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                ((InputContentInfoCompat) valueHolder.value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) ((InputContentInfoCompat) valueHolder.value).getInputContentInfo();
            // The caller's bundle is copied rather than modified before the key is added.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        InputContentInfoCompat contentInfo = (InputContentInfoCompat) valueHolder.value;
        // The clip holds a single item, the content URI, labelled with the content's description.
        ClipData clipData = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        ContentInfoBuilder contentInfoBuilder;
        // API 31 or later uses ContentInfoBuilderApi31. Older versions set the compat builder's
        // fields directly with the same clip and source.
        if (sdkInt >= 31) {
            contentInfoBuilder = new ContentInfoBuilderApi31(clipData, 2);
        } else {
            ContentInfoBuilderCompat compatBuilder = new ContentInfoBuilderCompat();
            contentInfoBuilder = compatBuilder;
            compatBuilder.clip = clipData;
            compatBuilder.source = 2;
        }
        contentInfoBuilder.setLinkUri(contentInfo.getLinkUri());
        contentInfoBuilder.setExtras(bundle);
        return InputConnectionCompat.commitContent(inputConnectionTarget, contentInfoBuilder.build()) == null;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        Intent intent;
        Integer themedFg;
        MainActivity mainActivity = (MainActivity) target;
        int noFlags = MainActivity.NO_FLAGS;
        // Throws if methodCall is null, before any dispatch.
        Intrinsics.checkNotNullParameter(methodCall, "call");
        String methodName = (String) methodCall.method;

        // Switches on the name's hash code, then confirms the name with equals so a colliding name
        // still ends in notImplemented. Unknown names get notImplemented as well.
        switch (methodName.hashCode()) {
            case -1813910138:
                if (!methodName.equals("openWallpaperPicker")) {
                    methodResult.notImplemented();
                    return;
                }
                // A failure to open the wallpaper chooser is ignored, and the call still answers
                // null.
                try {
                    mainActivity.startActivity(Intent.createChooser(new Intent("android.intent.action.SET_WALLPAPER"), "Wallpaper").addFlags(268435456));
                } catch (Exception ignored) {
                }
                methodResult.success((Object) null);
                return;
            case -1414460981:
                if (methodName.equals("getIconPacks")) {
                    // getApps, getIconPacks and getWidgetProviders all hand the result to a
                    // LoadRunnable on the activity's executor, told apart by its last argument (0,
                    // 1 and 2). This method returns without answering.
                    mainActivity.executor.execute(new LoadRunnable(mainActivity, methodResult, 1));
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
            case -1294288968:
                if (!methodName.equals("startVoiceSearch")) {
                    methodResult.notImplemented();
                    return;
                } else if (mainActivity.speechCallback != null) {
                    methodResult.success((Object) null);
                    return;
                } else {
                    Intent speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    speechIntent.putExtra("android.speech.extra.MAX_RESULTS", 1);
                    speechIntent.putExtra("android.speech.extra.PROMPT", "Search");
                    // The callback is stored before launching and cleared again if the launch
                    // throws, so a failed start does not block later requests.
                    mainActivity.speechCallback = methodResult;
                    try {
                        mainActivity.startActivityForResult(speechIntent, 7006);
                        return;
                    } catch (Exception ignored) {
                        mainActivity.speechCallback = null;
                        // Voice search reports a failed launch as an error with code no_speech,
                        // the only error answer in this dispatcher.
                        methodResult.error("no_speech", "No speech recogniser available", (Object) null);
                        return;
                    }
                }
            case -1272932897:
                if (!methodName.equals("uninstallApp")) {
                    methodResult.notImplemented();
                    return;
                }
                // A missing package argument skips the uninstall screen but still answers null.
                String uninstallPackage = (String) methodCall.argument("package");
                if (uninstallPackage != null) {
                    mainActivity.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:".concat(uninstallPackage))).addFlags(268435456));
                }
                methodResult.success((Object) null);
                return;
            case -1077695778:
                if (methodName.equals("getDefaultDock")) {
                    // Resolves the default handlers for dialing, SMS, a web URL and image capture.
                    // Each package is kept once, skipping "android" and this app, so the list has
                    // at most four entries in the intents' order.
                    List<Intent> dockIntents = ArrayUtils.listOf(new Intent[]{new Intent("android.intent.action.DIAL"), new Intent("android.intent.action.SENDTO", Uri.parse("smsto:")), new Intent("android.intent.action.VIEW", Uri.parse("https://example.com")), new Intent("android.media.action.IMAGE_CAPTURE")});
                    ArrayList dockPackages = new ArrayList();
                    for (Intent dockIntent : dockIntents) {
                        ResolveInfo resolveActivity = mainActivity.getPackageManager().resolveActivity(dockIntent, 0);
                        String dockPackage = null;
                        // A null resolve result or activity info leaves the package null, so that
                        // intent adds nothing.
                        ActivityInfo activityInfo = resolveActivity != null ? resolveActivity.activityInfo : null;
                        if (activityInfo != null) {
                            dockPackage = activityInfo.packageName;
                        }
                        if (dockPackage != null && !dockPackage.equals("android") && !dockPackage.equals(mainActivity.getPackageName()) && !dockPackages.contains(dockPackage)) {
                            dockPackages.add(dockPackage);
                        }
                    }
                    methodResult.success(dockPackages);
                    return;
                }
                methodResult.notImplemented();
                return;
            case -991099707:
                if (!methodName.equals("openAppInfo")) {
                    methodResult.notImplemented();
                    return;
                }
                String infoPackage = (String) methodCall.argument("package");
                if (infoPackage != null) {
                    mainActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:".concat(infoPackage))).addFlags(268435456));
                }
                methodResult.success((Object) null);
                return;
            case -739833840:
                if (!methodName.equals("pickFont")) {
                    methodResult.notImplemented();
                    return;
                }
                // pickFont uses pickDataCallback as its guard: while a pick is pending, the new
                // call answers null immediately.
                if (mainActivity.pickDataCallback != null) {
                    methodResult.success((Object) null);
                    return;
                }
                Intent fontIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                fontIntent.addCategory("android.intent.category.OPENABLE");
                fontIntent.setType("*/*");
                fontIntent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"font/ttf", "font/otf", "font/sfnt", "application/x-font-ttf", "application/x-font-otf", "application/x-font-opentype", "application/font-sfnt", "application/vnd.ms-opentype", "application/octet-stream"});
                mainActivity.pickDataCallback = methodResult;
                try {
                    mainActivity.startActivityForResult(fontIntent, 7003);
                    return;
                } catch (Exception ignored) {
                    mainActivity.pickDataCallback = null;
                    // Unlike voice search, a failed launch here answers success with null rather
                    // than an error.
                    methodResult.success((Object) null);
                    return;
                }
            case -675127954:
                if (!methodName.equals("launchApp")) {
                    methodResult.notImplemented();
                    return;
                }
                String launchPackage = (String) methodCall.argument("package");
                if (launchPackage != null) {
                    intent = mainActivity.getPackageManager().getLaunchIntentForPackage(launchPackage);
                } else {
                    intent = null;
                }
                // A missing package, or a package without a launch intent, answers false without
                // starting anything.
                if (intent == null) {
                    methodResult.success(Boolean.FALSE);
                    return;
                }
                // From this point, any exception answers false, including one from a bounds
                // argument that is not an Integer.
                intent.addFlags(270532608);
                try {
                    Integer left = (Integer) methodCall.argument("left");
                    Integer top = (Integer) methodCall.argument("top");
                    Integer width = (Integer) methodCall.argument("width");
                    Integer height = (Integer) methodCall.argument("height");
                    // The scale-up animation starts from the given rectangle on the decor view
                    // only when all four bounds are present; otherwise the app starts without it.
                    if (left != null && top != null && width != null && height != null) {
                        mainActivity.startActivity(intent, ActivityOptions.makeScaleUpAnimation(mainActivity.getWindow().getDecorView(), left.intValue(), top.intValue(), width.intValue(), height.intValue()).toBundle());
                    } else {
                        mainActivity.startActivity(intent);
                    }
                    methodResult.success(Boolean.TRUE);
                    return;
                } catch (Exception ignored) {
                    methodResult.success(Boolean.FALSE);
                    return;
                }
            case -656105521:
                if (methodName.equals("deleteWidget")) {
                    // A missing id skips deletion, and deletion errors are ignored; both cases
                    // still answer null.
                    Integer deleteId = (Integer) methodCall.argument("id");
                    if (deleteId != null) {
                        try {
                            mainActivity.getAppWidgetHost().deleteAppWidgetId(deleteId.intValue());
                        } catch (Exception ignored) {
                        }
                    }
                    methodResult.success((Object) null);
                    return;
                }
                methodResult.notImplemented();
                return;
            case -75681048:
                if (methodName.equals("getApps")) {
                    mainActivity.executor.execute(new LoadRunnable(mainActivity, methodResult, 0));
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
            case -75455249:
                if (!methodName.equals("getIcon")) {
                    methodResult.notImplemented();
                    return;
                }
                String iconPackage = (String) methodCall.argument("package");
                Integer iconSizeArg = (Integer) methodCall.argument("size");
                // Size defaults to 192 and shape to squircle. The themed colors are read as Number
                // so any numeric argument type is accepted and narrowed with intValue.
                int iconSize = iconSizeArg != null ? iconSizeArg.intValue() : 192;
                String shape = (String) methodCall.argument("shape");
                if (shape == null) {
                    shape = "squircle";
                }
                Number themedBgArg = (Number) methodCall.argument("themedBg");
                Integer themedBg = themedBgArg != null ? Integer.valueOf(themedBgArg.intValue()) : null;
                Number themedFgArg = (Number) methodCall.argument("themedFg");
                if (themedFgArg != null) {
                    themedFg = Integer.valueOf(themedFgArg.intValue());
                } else {
                    themedFg = null;
                }
                // A missing package answers null. Otherwise IconLoadTask receives the result and
                // runs on the executor.
                if (iconPackage == null) {
                    methodResult.success((Object) null);
                    return;
                } else {
                    mainActivity.executor.execute(new IconLoadTask(mainActivity, iconPackage, iconSize, shape, themedBg, themedFg, methodResult));
                    return;
                }
            case 24755247:
                if (!methodName.equals("pickBackground")) {
                    methodResult.notImplemented();
                    return;
                }
                // pickBackground uses pickIconCallback as its guard and opens an image picker
                // under request code 7004.
                if (mainActivity.pickIconCallback != null) {
                    methodResult.success((Object) null);
                    return;
                }
                Intent backgroundIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                backgroundIntent.addCategory("android.intent.category.OPENABLE");
                backgroundIntent.setType("image/*");
                // Stored before the launch and cleared if the launch throws, in which case the
                // call answers null.
                mainActivity.pickIconCallback = methodResult;
                try {
                    mainActivity.startActivityForResult(backgroundIntent, 7004);
                    return;
                } catch (Exception ignored) {
                    mainActivity.pickIconCallback = null;
                    methodResult.success((Object) null);
                    return;
                }
            case 104792645:
                if (!methodName.equals("addWidget")) {
                    methodResult.notImplemented();
                    return;
                }
                String component = (String) methodCall.argument("component");
                // The component argument is a flattened ComponentName. The first installed
                // provider with an equal component is used.
                ComponentName componentName = component != null ? ComponentName.unflattenFromString(component) : null;
                AppWidgetProviderInfo providerInfo = null;
                if (componentName != null) {
                    Iterable<AppWidgetProviderInfo> installedProviders = mainActivity.getAppWidgetManager().getInstalledProviders();
                    Intrinsics.checkNotNullExpressionValue(installedProviders, "getInstalledProviders(...)");
                    for (AppWidgetProviderInfo installedProvider : installedProviders) {
                        if (Intrinsics.areEqual(installedProvider.provider, componentName)) {
                            providerInfo = installedProvider;
                            break;
                        }
                    }
                }
                // Only one widget add may be pending. An unknown provider, or an add already in
                // progress, answers null at once.
                if (providerInfo != null && mainActivity.pendingWidget == null) {
                    int allocateAppWidgetId;
                    // A failed id allocation answers null before any pending state is stored.
                    try {
                        allocateAppWidgetId = mainActivity.getAppWidgetHost().allocateAppWidgetId();
                    } catch (Exception ignored) {
                        methodResult.success((Object) null);
                        return;
                    }
                    // pendingWidget holds the new id, the provider and the result until binding
                    // finishes.
                    mainActivity.pendingWidget = new PendingWidget(allocateAppWidgetId, providerInfo, methodResult);
                    // When binding is allowed without asking the user, configuration starts
                    // immediately.
                    if (mainActivity.getAppWidgetManager().bindAppWidgetIdIfAllowed(allocateAppWidgetId, providerInfo.provider)) {
                        mainActivity.launchWidgetConfigure();
                        return;
                    }
                    Intent bindIntent = new Intent("android.appwidget.action.APPWIDGET_BIND");
                    bindIntent.putExtra("appWidgetId", allocateAppWidgetId);
                    bindIntent.putExtra("appWidgetProvider", providerInfo.provider);
                    // Otherwise the bind permission screen opens under request code 7001. If that
                    // launch throws, completeWidgetBinding(false) takes over with pendingWidget
                    // already set.
                    try {
                        mainActivity.startActivityForResult(bindIntent, 7001);
                        return;
                    } catch (Exception ignored) {
                        mainActivity.completeWidgetBinding(false);
                        return;
                    }
                }
                methodResult.success((Object) null);
                return;
            case 299367462:
                // Answers with the static badges object of LaunchRNotificationListener as it
                // stands at call time.
                if (methodName.equals("getBadges")) {
                    Object badges = LaunchRNotificationListener.badges;
                    methodResult.success(LaunchRNotificationListener.badges);
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
            case 373384394:
                if (!methodName.equals("configureWidget")) {
                    methodResult.notImplemented();
                    return;
                }
                Integer configureId = (Integer) methodCall.argument("id");
                AppWidgetProviderInfo configureInfo;
                // A lookup that throws counts as having no provider info.
                if (configureId != null) {
                    try {
                        configureInfo = mainActivity.getAppWidgetManager().getAppWidgetInfo(configureId.intValue());
                    } catch (Exception ignored) {
                        configureInfo = null;
                    }
                } else {
                    configureInfo = null;
                }
                // Refuses with false when the id is missing, the widget has no configure activity,
                // or a widget add or another configuration is already in progress.
                if (configureId == null || (configureInfo != null ? configureInfo.configure : null) == null || mainActivity.pendingWidget != null || mainActivity.configureCallback != null) {
                    methodResult.success(Boolean.FALSE);
                    return;
                }
                // Stored before the configure activity starts under request code 7005, and cleared
                // if that start throws.
                mainActivity.configureCallback = methodResult;
                try {
                    mainActivity.getAppWidgetHost().startAppWidgetConfigureActivityForResult(mainActivity, configureId.intValue(), 0, 7005, null);
                    return;
                } catch (Exception ignored) {
                    mainActivity.configureCallback = null;
                    methodResult.success(Boolean.FALSE);
                    return;
                }
            case 407931182:
                if (methodName.equals("getWidgetPreview")) {
                    String previewComponent = (String) methodCall.argument("component");
                    Integer previewSize = (Integer) methodCall.argument("size");
                    // Preview size defaults to 256. The component string is passed on as it is,
                    // even when null.
                    mainActivity.executor.execute(new ReadBytesTask(mainActivity, previewComponent, previewSize != null ? previewSize.intValue() : 256, methodResult));
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
            case 656222825:
                if (methodName.equals("hasNotificationAccess")) {
                    // The setting is a single string of enabled listener components. Access is
                    // reported when this app's package name occurs anywhere in it; a null setting
                    // gives false.
                    String enabledListeners = Settings.Secure.getString(mainActivity.getContentResolver(), "enabled_notification_listeners");
                    boolean hasAccess = false;
                    if (enabledListeners != null) {
                        String packageName = mainActivity.getPackageName();
                        Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
                        hasAccess = StringUtils.indexOf(enabledListeners, packageName, 0, false) >= 0;
                    }
                    methodResult.success(Boolean.valueOf(hasAccess));
                    return;
                }
                methodResult.notImplemented();
                return;
            case 1251265716:
                if (methodName.equals("setIconPack")) {
                    // The package argument may be null; MultiTask receives it as it is, together
                    // with the result.
                    mainActivity.executor.execute(new MultiTask((String) methodCall.argument("package"), mainActivity, methodResult, 0));
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
            case 1271734668:
                if (!methodName.equals("openHomeSettings")) {
                    methodResult.notImplemented();
                    return;
                }
                // Falls back to the general settings screen when the home settings screen cannot
                // be started.
                try {
                    mainActivity.startActivity(new Intent("android.settings.HOME_SETTINGS").addFlags(268435456));
                } catch (Exception ignored) {
                    mainActivity.startActivity(new Intent("android.settings.SETTINGS").addFlags(268435456));
                }
                methodResult.success((Object) null);
                return;
            case 1464900744:
                if (methodName.equals("getWidgetProviders")) {
                    mainActivity.executor.execute(new LoadRunnable(mainActivity, methodResult, 2));
                    return;
                } else {
                    methodResult.notImplemented();
                    return;
                }
            case 1473128796:
                if (!methodName.equals("openNotificationAccessSettings")) {
                    methodResult.notImplemented();
                    return;
                }
                mainActivity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").addFlags(268435456));
                methodResult.success((Object) null);
                return;
            case 1548288730:
                if (methodName.equals("canConfigureWidget")) {
                    // True only when the id resolves to provider info that names a configure
                    // activity; a missing id or a failed lookup gives false. Unlike
                    // configureWidget, it ignores operations already in progress.
                    Integer checkId = (Integer) methodCall.argument("id");
                    AppWidgetProviderInfo checkInfo;
                    if (checkId != null) {
                        try {
                            checkInfo = mainActivity.getAppWidgetManager().getAppWidgetInfo(checkId.intValue());
                        } catch (Exception ignored) {
                            checkInfo = null;
                        }
                    } else {
                        checkInfo = null;
                    }
                    methodResult.success(Boolean.valueOf((checkInfo != null ? checkInfo.configure : null) != null));
                    return;
                }
                methodResult.notImplemented();
                return;
            case 1569779822:
                if (!methodName.equals("expandNotifications")) {
                    methodResult.notImplemented();
                    return;
                }
                try {
                    // Calls StatusBarManager.expandNotificationsPanel by reflection on the
                    // statusbar service. Any failure is ignored, and the call still answers null.
                    Object systemService = mainActivity.getSystemService("statusbar");
                    Class.forName("android.app.StatusBarManager").getMethod("expandNotificationsPanel", new Class[0]).invoke(systemService, new Object[0]);
                } catch (Exception ignored) {
                }
                methodResult.success((Object) null);
                return;
            default:
                methodResult.notImplemented();
                return;
        }
    }

    /**
     * Relays a key event verdict: the target is a handler whose own target is the MessageReply. A
     * null message leaves handled false, and false is then replied.
     */
    @Override
    public void onMessage(Object obj) {
        LauncherMethodHandler handler = (LauncherMethodHandler) target;
        boolean handled = false;
        if (obj != null) {
            try {
                // getBoolean throws JSONException when the key is missing or not a boolean. The
                // exception is logged, and handled stays false.
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((MessageReply) handler.target).reply(handled);
    }
}
