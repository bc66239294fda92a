/*
 * Tests the launcher's widget handling through the launcher channel and the widget platform view,
 * with SystemHost standing in for the system widget service. Each test registers providers or
 * bound widgets on the shadow AppWidgetManager, drives calls through LauncherHarness and answers
 * any activity started for result with finishStarted. SystemHost hands out ids from nextId and
 * records deletions in companion state, which reset restores before every test so that expected
 * ids such as 100 and 101 hold. Platform-view tests build views through the engine's factory for
 * VIEW and reach each view on the channel VIEW/viewId.
 */
package com.cymetro.launch_r

import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetHost

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetsTest.SystemHost::class])
class WidgetsTest {
    /** Plays the system's widget service: numbered ids, recorded deletes, configure as a plain activity. */
    @Implements(AppWidgetHost::class)
    class SystemHost : ShadowAppWidgetHost() {
        /**
         * Ids are never reused within a test: the first is 100, the next 101.
         */
        @Implementation protected override fun allocateAppWidgetId(): Int = nextId++
        @Implementation protected fun deleteAppWidgetId(id: Int) { deleted.add(id) }
        @Implementation protected fun startAppWidgetConfigureActivityForResult(
            activity: Activity, id: Int, flags: Int, requestCode: Int, options: Bundle?
        ) {
            // The id must already be bound to a provider, since its info is dereferenced without a
            // check.
            val cn = AppWidgetManager.getInstance(activity).getAppWidgetInfo(id).configure
            // Starting configure as an ordinary activity for result lets finishStarted find and
            // answer it like any other started activity.
            activity.startActivityForResult(Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(cn).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), requestCode)
        }
    }

    /**
     * Robolectric creates the shadow itself, so it and the tests share state through here; that
     * state outlives a single test.
     */
    companion object {
        var nextId = 100
        val deleted = mutableListOf<Int>()
        const val VIEW = "com.cymetro.launch_r/widget"
    }

    private val h = LauncherHarness()
    private val manager = AppWidgetManager.getInstance(h.activity)

    @Before fun reset() { nextId = 100; deleted.clear() }

    /**
     * The label "Clock" and minWidth 110 are what providersAreListedAsMaps reads back as label and
     * minW; configure adds the component "$name.Setup".
     */
    private fun provider(name: String, configure: Boolean = false) = AppWidgetProviderInfo().apply {
        provider = ComponentName(h.activity.packageName, name)
        providerInfo = ActivityInfo().apply {
            packageName = h.activity.packageName; this.name = name
            applicationInfo = h.activity.applicationInfo; nonLocalizedLabel = "Clock"
        }
        minWidth = 110
        previewImage = android.R.drawable.ic_menu_add
        if (configure) this.configure = ComponentName(h.activity.packageName, "$name.Setup")
    }.also { shadowOf(manager).addInstalledProvider(it) }

    /**
     * Sends without waiting, so a test can check that the answer is still open while an activity
     * is pending.
     */
    private fun add(info: AppWidgetProviderInfo) = h.send("addWidget", mapOf("component" to info.provider.flattenToString()))
    /**
     * Runs the tasks posted to the main looper, which is where the activity for result gets
     * started.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Expects an activity to have been started for result; answers it with code and no data and
     * returns its intent for checks.
     */
    private fun finishStarted(code: Int): Intent {
        val started = shadowOf(h.activity).nextStartedActivityForResult
        shadowOf(h.activity).receiveResult(started.intent, code, null)
        return started.intent
    }

    @Test fun providersAreListedAsMaps() {
        val info = provider("app.Clock")
        val list = h.call("getWidgetProviders").value as List<*>
        val map = list.single() as Map<*, *>
        assertEquals(info.provider.flattenToString(), map["component"])
        assertEquals("Clock", map["label"])
        assertEquals(110, map["minW"])
    }

    @Test fun previewIsPngAndNullForUnknown() {
        val info = provider("app.Clock")
        val png = h.call("getWidgetPreview", mapOf("component" to info.provider.flattenToString())).value as ByteArray
        // The first two bytes of the PNG signature.
        assertEquals(listOf(0x89.toByte(), 'P'.code.toByte()), png.take(2))
        assertNull(h.call("getWidgetPreview", mapOf("component" to "x/y.Z")).value)
    }

    @Test fun addWidgetBindsSilentlyWhenAllowed() {
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        val info = provider("app.Clock")
        // Binding is allowed, so no bind request is started and the answer is the first id.
        assertEquals(100, add(info).also { h.await(it) }.value)
        assertEquals(info.provider, manager.getAppWidgetInfo(100).provider)
    }

    @Test fun addWidgetWaitsForConfigureActivity() {
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        val info = provider("app.Clock", configure = true)
        val answer = add(info); idle()
        assertFalse(answer.done)
        val intent = finishStarted(Activity.RESULT_OK)
        assertEquals(info.configure, intent.component)
        assertEquals(100, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        h.await(answer)
        assertEquals(100, answer.value)
    }

    /**
     * Binding is not allowed here, so the first add must ask through ACTION_APPWIDGET_BIND.
     */
    @Test fun addWidgetRefusedAnswersNullAndDeletesId() {
        // Because the unknown component takes no id, the refused add gets 100 and the approved one
        // 101.
        assertNull(h.call("addWidget", mapOf("component" to "x/y.Z")).value)
        val info = provider("app.Clock")
        val refused = add(info); idle()
        val intent = finishStarted(Activity.RESULT_CANCELED)
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, intent.action)
        h.await(refused)
        assertNull(refused.value)
        assertEquals(listOf(100), deleted)
        val approved = add(info); idle()
        finishStarted(Activity.RESULT_OK)
        h.await(approved)
        assertEquals(101, approved.value)
    }

    @Test fun deleteWidgetDeletesTheId() {
        // Id 7 was never allocated, yet it is passed straight through to deleteAppWidgetId.
        h.call("deleteWidget", mapOf("id" to 7))
        assertEquals(listOf(7), deleted)
    }

    @Test fun configureWidgetRunsConfigureActivity() {
        // Widget 5 has no configure activity and widget 6 has one, so configuring 5 answers false
        // at once.
        shadowOf(manager).addBoundWidget(5, provider("app.Plain"))
        shadowOf(manager).addBoundWidget(6, provider("app.Clock", configure = true))
        assertEquals(false, h.call("canConfigureWidget", mapOf("id" to 5)).value)
        assertEquals(false, h.call("configureWidget", mapOf("id" to 5)).value)
        assertEquals(true, h.call("canConfigureWidget", mapOf("id" to 6)).value)
        val answer = h.send("configureWidget", mapOf("id" to 6)); idle()
        assertFalse(answer.done)
        assertEquals(6, finishStarted(Activity.RESULT_OK).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        h.await(answer)
        assertEquals(true, answer.value)
    }

    // Robolectric's host view keeps its real widget id at 0, so the size reaches options only for id 0.
    @Test fun widgetViewReportsItsSize() {
        // Id 0 follows from the host-view limitation noted above.
        shadowOf(manager).addBoundWidget(0, provider("app.Clock"))
        val view = h.activity.flutterEngine.createPlatformView(VIEW, h.activity, 1, mapOf("id" to 0))!!.view
        assertTrue(view is AppWidgetHostView)
        // Lays the view out px wide and reads back the min width that the layout wrote into the
        // widget's options.
        fun minWidthAt(px: Int): Int {
            view.layout(0, 0, px, 200)
            return manager.getAppWidgetOptions(0).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        }
        // The framework subtracts its default padding; the change must follow the layout.
        assertEquals(100, minWidthAt(400) - minWidthAt(300))
    }

    @Test fun widgetChannelAnswersScrollAxesUntilDisposed() {
        shadowOf(manager).addBoundWidget(3, provider("app.Clock"))
        val pv = h.activity.flutterEngine.createPlatformView(VIEW, h.activity, 4, mapOf("id" to 3))!!
        // The view's channel is named after its view id, 4.
        val channel = "$VIEW/4"
        // With no scrollable child the axes are 0; adding a ListView makes them vertical.
        assertEquals(0, h.call("scrollAxes", channel = channel).value)
        (pv.view as AppWidgetHostView).addView(ListView(h.activity))
        assertEquals(View.SCROLL_AXIS_VERTICAL, h.call("scrollAxes", channel = channel).value)
        // The view channel answers notImplemented for methods it does not know.
        assertTrue(h.call("resize", channel = channel).notImplemented)
        pv.dispose()
        // Disposing the view unregisters its channel.
        assertFalse(h.messenger.hasPlatformHandler(channel))
    }

    @Test fun attachedWidgetPushesScrollAxesChanges() {
        shadowOf(manager).addBoundWidget(3, provider("app.Clock"))
        val pushed = mutableListOf<Any?>()
        // The Dart handler is set before the view exists so that the first push is caught.
        h.messenger.setDartHandler("$VIEW/2") { call, r -> pushed.add(call.arguments); r?.success(null) }
        val view = h.activity.flutterEngine.createPlatformView(VIEW, h.activity, 2, mapOf("id" to 3))!!.view as AppWidgetHostView
        // Attaching the view pushes its current axes, 0; adding a ListView then pushes the
        // vertical axis.
        h.activity.addContentView(view, android.view.ViewGroup.LayoutParams(100, 100)); idle()
        view.addView(ListView(h.activity)); idle()
        assertEquals(listOf<Any?>(0, View.SCROLL_AXIS_VERTICAL), pushed)
    }

    @Test fun unknownOrMissingIdGivesPlaceholder() {
        // An unbound id and missing arguments both lead to the placeholder text view.
        for (args in listOf(mapOf("id" to 99), null)) {
            val view = h.activity.flutterEngine.createPlatformView(VIEW, h.activity, 9, args)!!.view
            assertEquals("Widget unavailable", (view as TextView).text.toString())
        }
    }
}
