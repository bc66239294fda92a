/*
 * Drives MainActivity through LauncherHarness to check the picker-based calls, voice search, the
 * two services and the settings reads behind them. A picker test sends a call, answers the
 * activity result Robolectric recorded, then runs the main looper until the answer arrives,
 * because the import or write runs on MainActivity's pool and answers back on the UI thread. The
 * companion state of LaunchRAccessibilityService and LaunchRNotificationListener outlives a single
 * test, so reset clears it after every test.
 */
package com.cymetro.launch_r

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import android.speech.RecognizerIntent
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilesAndServicesTest {
    /**
     * JUnit creates one test object per test method, so every test starts its own MainActivity.
     */
    private val h = LauncherHarness()
    private val act get() = h.activity

    /**
     * Without this reset, a connected service left by one test would make openRecents answer true
     * in the next, and leftover counts would make getBadges non-empty.
     */
    @After fun reset() {
        LaunchRAccessibilityService.instance = null
        LaunchRNotificationListener.badgeCounts = emptyMap()
    }

    /**
     * Backs a picked document with a real file, so Uri.fromFile gives the activity a file: URI it
     * can open; the font test checks that the copy keeps this .otf suffix.
     */
    private fun temp(bytes: ByteArray) = File.createTempFile("pick", ".otf").apply { writeBytes(bytes) }

    /** Sends [method], answers the picker it started with [result] and [file], waits for the answer. */
    private fun pick(method: String, file: File?, result: Int = RESULT_OK, args: Map<String, Any?>? = null): LauncherHarness.Answer {
        // Uses send, not call: the call cannot be answered until the picker returns, so awaiting
        // here would only fail with no answer.
        val answer = h.send(method, args)
        // Takes the intent MainActivity started for a result; receiveResult needs that same intent
        // to route the result to its request.
        val started = shadowOf(act).nextStartedActivityForResult
        // A null file sends no data intent, as a cancelled picker does.
        shadowOf(act).receiveResult(started.intent, result, file?.let { Intent().setData(Uri.fromFile(it)) })
        h.await(answer)
        return answer
    }

    @Test fun saveBackupWritesPickedFile() {
        // The file starts out longer than the new content, so the exact text check below also
        // proves the write truncates instead of overwriting only the start.
        val file = temp("old content that is longer".toByteArray())
        val answer = pick("saveBackup", file, args = mapOf("content" to "{\"v\":1}"))
        assertEquals(null, answer.error)
        assertEquals(true, answer.value)
        assertEquals("{\"v\":1}", file.readText())
        // A call with a name but no content must still be answered, here with the error code
        // backup_save_failed.
        assertEquals("backup_save_failed", h.call("saveBackup", mapOf("name" to "x.json")).error)
    }

    @Test fun pickBackupAnswersTextOrNullOnCancel() {
        assertEquals("{\"apps\":[]}", pick("pickBackup", temp("{\"apps\":[]}".toByteArray())).value)
        // A cancelled picker answers success with a null value: done is set and error stays null.
        val cancelled = pick("pickBackup", null, RESULT_CANCELED)
        assertTrue(cancelled.done && cancelled.error == null)
        assertNull(cancelled.value)
    }

    @Test fun pickFontCopiesFileUnderFiles() {
        // 70,000 bytes in a pattern that repeats every 251 values, so a copy that dropped,
        // repeated or reordered a chunk fails the byte-for-byte check.
        val bytes = ByteArray(70_000) { (it % 251).toByte() }
        val src = temp(bytes)
        val map = pick("pickFont", src).value as Map<*, *>
        val copy = File(map["path"] as String)
        // The copy must land under filesDir/fonts and keep the .otf extension.
        assertTrue(copy.path.startsWith(File(act.filesDir, "fonts").path) && copy.name.endsWith(".otf"))
        assertArrayEquals(bytes, copy.readBytes())
        // The label is the picked file's name without its extension, for example pick123.otf gives
        // pick123.
        assertEquals(src.name.substringBeforeLast('.'), map["label"])
    }

    @Test fun pickBackgroundSavesImageUnderFiles() {
        val png = File.createTempFile("background", ".png")
        // A real encoded 40x30 PNG, so the saved copy can be decoded and its 40-pixel width
        // checked.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val map = pick("pickBackground", png).value as Map<*, *>
        val copy = File(map["path"] as String)
        // The copy goes directly into filesDir/backgrounds, not into a subfolder.
        assertEquals(File(act.filesDir, "backgrounds"), copy.parentFile)
        assertEquals(40, BitmapFactory.decodeFile(copy.path).width)
    }

    @Test fun voiceSearchAnswersFirstTranscriptOrNoSpeech() {
        // While no activity handles RECOGNIZE_SPEECH, the call answers no_speech at once.
        assertEquals("no_speech", h.call("startVoiceSearch").error)
        val recogniser = ComponentName("com.example.voice", "com.example.voice.Recognise")
        // Registers a recogniser activity, so the speech intent now resolves and a request is
        // started.
        shadowOf(act.packageManager).apply {
            addActivityIfNotPresent(recogniser)
            addIntentFilterForActivity(recogniser, IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val answer = h.send("startVoiceSearch")
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)
        // Of the two transcripts, only the first one, weather, is answered.
        shadowOf(act).receiveResult(started.intent, RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("weather", "whether")))
        h.await(answer)
        assertEquals("weather", answer.value)
    }

    @Test fun recentsAndLockGoThroughAccessibilityService() {
        // Before the service connects, instance is null and both calls answer false.
        assertEquals(false, h.call("openRecents").value)
        assertEquals(false, h.call("lockScreen").value)
        val svc = Robolectric.buildService(LaunchRAccessibilityService::class.java).create().get()
        // onServiceConnected is protected, so it is called through reflection; it sets
        // LaunchRAccessibilityService.instance to this service.
        svc.javaClass.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(svc)
        assertEquals(true, h.call("openRecents").value)
        assertEquals(true, h.call("lockScreen").value)
        // Each call performs its global action once, in the order of the calls.
        assertEquals(listOf(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_LOCK_SCREEN), shadowOf(svc).globalActionsPerformed)
    }

    @Test fun accessSettingsAreRead() {
        // Both settings start unset, so both checks answer false.
        assertEquals(false, h.call("hasRecentsAccess").value)
        assertEquals(false, h.call("hasNotificationAccess").value)
        val cr = act.contentResolver
        // The enabled list is colon-separated and this app's entry is second, so the check must
        // look past the first component instead of comparing the whole string.
        Settings.Secure.putString(cr, "enabled_accessibility_services",
            "com.other/.A11y:com.cymetro.launch_r/com.cymetro.launch_r.LaunchRAccessibilityService")
        Settings.Secure.putString(cr, "enabled_notification_listeners",
            "com.cymetro.launch_r/com.cymetro.launch_r.LaunchRNotificationListener")
        assertEquals(true, h.call("hasRecentsAccess").value)
        assertEquals(true, h.call("hasNotificationAccess").value)
    }

    @Test fun badgesCountActiveNotificationsPerPackage() {
        val svc = Robolectric.setupService(LaunchRNotificationListener::class.java)
        val shadow = shadowOf(svc)
        val n = Notification()
        shadow.addActiveNotification("com.a", 1, n)
        val second = shadow.addActiveNotification("com.a", 2, n)
        shadow.addActiveNotification("com.b", 1, n)
        // Passing null works because recount reads activeNotifications, not the notification it is
        // handed.
        svc.onNotificationPosted(null)
        // com.a has two active notifications and com.b one.
        assertEquals(mapOf("com.a" to 2, "com.b" to 1), h.call("getBadges").value)
        // Cancelling one of com.a's two notifications drops its count to 1 once the removal
        // callback recounts.
        svc.cancelNotification(second)
        svc.onNotificationRemoved(null)
        assertEquals(mapOf("com.a" to 1, "com.b" to 1), h.call("getBadges").value)
        // recount invokes LaunchRNotificationListener.listener, and MainActivity answers it by
        // sending onPackageChanged to Dart.
        assertTrue("onPackageChanged" in h.received)
    }
}
