package com.cymetro.launch_r

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Bundle
import android.os.Looper
import android.os.UserHandle
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.util.ReflectionHelpers

/** Plays the Dart side for tests: starts MainActivity as Android does and calls its channel. */
class LauncherHarness(intent: android.content.Intent? = null) {
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()
    val messenger get() = activity.flutterEngine.dartExecutor.binaryMessenger
    /** Calls MainActivity sent to the Dart side with invokeMethod, as method names. */
    val received = mutableListOf<String>()

    init {
        messenger.setDartHandler(CHANNEL) { call, result -> received.add(call.method); result?.success(null) }
    }

    class Answer : MethodChannel.Result {
        @Volatile var done = false
        @Volatile var value: Any? = null
        @Volatile var error: String? = null
        @Volatile var notImplemented = false
        override fun success(value: Any?) { this.value = value; done = true }
        override fun error(code: String, message: String?, details: Any?) { error = code; done = true }
        override fun notImplemented() { notImplemented = true; done = true }
    }

    /** Sends a call and waits (running the main looper) until it is answered. */
    fun call(method: String, args: Map<String, Any?>? = null, channel: String = CHANNEL): Answer {
        val answer = send(method, args, channel)
        await(answer)
        return answer
    }

    fun send(method: String, args: Map<String, Any?>? = null, channel: String = CHANNEL): Answer =
        Answer().also { messenger.invoke(channel, method, args, it) }

    fun await(answer: Answer) = check(waitFor(answer)) { "no answer" }

    /** Runs the main looper, then [step], until [answer] comes, [step] gives up or ten seconds pass; true when answered. */
    fun waitFor(answer: Answer, step: () -> Boolean = { true }): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!answer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!step()) break
            Thread.sleep(5)
        }
        return answer.done
    }

    /** Robolectric's LauncherApps, plus the pinned and manifest queries and the shortcut start that it lacks. */
    @Implements(LauncherApps::class)
    class LauncherAppsWithPins : ShadowLauncherApps() {
        val started = mutableListOf<String>()

        @Implementation
        override fun getShortcuts(query: LauncherApps.ShortcutQuery, user: UserHandle): List<ShortcutInfo>? {
            val flags = ReflectionHelpers.getField<Int>(query, "mQueryFlags")
            query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
            val found = super.getShortcuts(query, user) ?: return null
            return if (flags == LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED) found.filter { it.isPinned } else found
        }

        @Implementation
        override fun startShortcut(packageName: String, id: String, bounds: android.graphics.Rect?, options: Bundle?, user: UserHandle) {
            started.add("$packageName/$id")
        }
    }

    companion object {
        const val CHANNEL = "com.cymetro.launch_r/launcher"

        /** Installs an activity of another app on the simulated device, found by [filter] (the app list's by default). */
        fun installApp(component: ComponentName, label: String?, icon: Int,
                       filter: IntentFilter = IntentFilter(android.content.Intent.ACTION_MAIN).apply { addCategory(android.content.Intent.CATEGORY_LAUNCHER) }) {
            val pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager)
            val activity = pm.addActivityIfNotPresent(component).apply {
                nonLocalizedLabel = label; this.icon = icon; applicationInfo.icon = icon
            }
            pm.addOrUpdateActivity(activity)
            pm.addIntentFilterForActivity(component, filter)
        }
    }
}
