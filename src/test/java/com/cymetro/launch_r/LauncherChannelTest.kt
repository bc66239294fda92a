/*
 * Checks the launcher channel calls of MainActivity that list apps, start activities and report to
 * Dart. LauncherHarness installs the apps and plays the Dart side, and each test builds its own
 * harness after installing. Start calls are checked through the intents Robolectric recorded as
 * started. Calls going the other way, onHome and onPackageChanged, show up in the harness's
 * received list.
 */
package com.cymetro.launch_r

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherChannelTest {
    /**
     * A real framework drawable, so installed apps have an icon; an icon of 0 marks an app without
     * one.
     */
    private val icon = android.R.drawable.sym_def_app_icon

    /**
     * Reads and consumes a recorded started intent, so each check sees the intent its own call
     * started.
     */
    private fun nextStarted(h: LauncherHarness): Intent = shadowOf(h.activity).nextStartedActivity

    @Test
    fun getAppsListsEachLaunchableAppOnceWithLabelAndIcon() {
        // Of the four activities only notes' Main is listed: the second notes activity is dropped,
        // the app with icon 0 is left out, and so is the one whose label is just its package name.
        LauncherHarness.installApp(ComponentName("com.example.notes", "com.example.notes.Main"), "Notes", icon)
        LauncherHarness.installApp(ComponentName("com.example.notes", "com.example.notes.Other"), "Notes 2", icon)
        LauncherHarness.installApp(ComponentName("com.example.plain", "com.example.plain.Main"), "Plain", 0)
        LauncherHarness.installApp(ComponentName("com.example.nameless", "com.example.nameless.Main"), "com.example.nameless", icon)
        val apps = LauncherHarness().call("getApps").value as List<*>
        assertEquals(listOf(mapOf("package" to "com.example.notes", "label" to "Notes", "activity" to "com.example.notes.Main")), apps)
    }

    @Test
    fun getDefaultDockGivesEachDefaultHandlerOnceInOrder() {
        // Each app is found through one intent the dock asks for: an https view, dial, an smsto
        // send and image capture.
        LauncherHarness.installApp(ComponentName("com.example.web", "com.example.web.Main"), "Web", icon,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        val phone = ComponentName("com.example.phone", "com.example.phone.Main")
        LauncherHarness.installApp(phone, "Phone", icon, IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        LauncherHarness.installApp(ComponentName("com.example.phone", "com.example.phone.Sms"), "Sms", icon,
            IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("smsto") })
        LauncherHarness.installApp(ComponentName("com.example.cam", "com.example.cam.Main"), "Camera", icon,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // The answer order is phone, web, camera, and com.example.phone appears only once even
        // though it handles both dial and sms.
        assertEquals(listOf("com.example.phone", "com.example.web", "com.example.cam"), LauncherHarness().call("getDefaultDock").value)
    }

    @Test
    fun launchAppStartsTheAppInItsOwnTask() {
        val notes = ComponentName("com.example.notes", "com.example.notes.Main")
        LauncherHarness.installApp(notes, "Notes", icon)
        val h = LauncherHarness()
        // The bounds go along with the launch; the checks below look only at the component and the
        // new-task flag.
        assertEquals(true, h.call("launchApp", mapOf("package" to "com.example.notes", "left" to 1, "top" to 2, "width" to 3, "height" to 4)).value)
        val started = nextStarted(h)
        assertEquals(notes, started.component)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // A package that is not installed answers false.
        assertEquals(false, h.call("launchApp", mapOf("package" to "com.example.missing")).value)
    }

    @Test
    fun openAppInfoAndUninstallAppNameThePackage() {
        val h = LauncherHarness()
        // Both calls address the app with a package: URI built from the package name.
        h.call("openAppInfo", mapOf("package" to "com.example.notes"))
        nextStarted(h).let {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertEquals(Uri.parse("package:com.example.notes"), it.data)
        }
        h.call("uninstallApp", mapOf("package" to "com.example.notes"))
        nextStarted(h).let {
            assertEquals(Intent.ACTION_DELETE, it.action)
            assertEquals(Uri.parse("package:com.example.notes"), it.data)
        }
    }

    @Test
    fun settingsCallsOpenTheirScreens() {
        val h = LauncherHarness()
        // Each of these calls answers success with null and opens the screen of its Settings
        // action.
        for ((method, action) in listOf(
            "openHomeSettings" to Settings.ACTION_HOME_SETTINGS,
            "openAccessibilitySettings" to Settings.ACTION_ACCESSIBILITY_SETTINGS,
            "openNotificationAccessSettings" to Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
        )) {
            val answer = h.call(method)
            assertTrue(answer.done && answer.error == null && answer.value == null)
            assertEquals(action, nextStarted(h).action)
        }
        // The wallpaper picker is wrapped in a chooser, with the SET_WALLPAPER intent as its
        // EXTRA_INTENT.
        h.call("openWallpaperPicker")
        val chooser = nextStarted(h)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Suppressed because the untyped getParcelableExtra is deprecated.
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_SET_WALLPAPER, (chooser.getParcelableExtra(Intent.EXTRA_INTENT) as Intent?)?.action)
        // For expandNotifications, only that it is handled without an error is checked.
        val expand = h.call("expandNotifications")
        assertTrue(expand.error == null && !expand.notImplemented)
    }

    @Test
    fun restartAppStartsItsOwnHomeInAClearedTask() {
        val h = LauncherHarness()
        // restartApp answers null, then starts this app's own HOME activity in a cleared task.
        assertNull(h.call("restartApp").value)
        val started = nextStarted(h)
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(h.activity.packageName, started.`package`)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun getSystemIconMaskSamplesTheOutlineAsFractions() {
        // The outline comes as 360 samples, each a fraction of the icon size, so all lie in 0..1,
        // and a spread above 0.9 shows that it reaches close to both edges.
        val points = LauncherHarness().call("getSystemIconMask").value as List<*>
        assertEquals(360, points.size)
        val values = points.map { it as Double }
        assertTrue(values.all { it in 0.0..1.0 })
        assertTrue(values.max() - values.min() > 0.9)
    }

    @Test
    fun homeIntentSendsOnHome() {
        val h = LauncherHarness()
        // A HOME intent delivered to the running activity sends onHome.
        h.controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        assertEquals(listOf("onHome"), h.received)
    }

    @Test
    fun packageBroadcastSendsOnPackageChanged() {
        val h = LauncherHarness()
        // Broadcasts are delivered on the main looper, so it is run before checking.
        h.activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("onPackageChanged"), h.received)
        // After destroy the receiver is gone, so the removal broadcast adds nothing and the count
        // stays at 1.
        h.controller.pause().stop().destroy()
        h.activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, h.received.size)
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // Any method name the channel does not know answers notImplemented.
        assertTrue(LauncherHarness().call("noSuchMethod").notImplemented)
    }

}
