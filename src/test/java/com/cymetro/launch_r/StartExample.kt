/*
 * The start: launches MainActivity under Robolectric as Android would, then plays the Dart side.
 * It reads channel calls from the file named by -Dcalls (one a line: the method name, then JSON
 * arguments), sends each over the launcher channel and prints each answer; byte arrays are written
 * to PNG files whose paths are printed. Calls that MainActivity sends back are printed too.
 * When a call starts an activity for result, the start prints it and plays it from the next line:
 * `> PATH` answers RESULT_OK with Uri.fromFile(PATH) and PATH as the first transcript, a bare `>`
 * RESULT_CANCELED. A call still unanswered after ten seconds is printed as `no answer`.
 * Not part of the normal test run: see the README for the command.
 */
package com.cymetro.launch_r

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.speech.RecognizerIntent
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LauncherHarness.LauncherAppsWithPins::class])
class StartExample {
    @Test
    fun start() {
        installSampleApp()
        val h = LauncherHarness()
        h.messenger.setDartHandler(LauncherHarness.CHANNEL) { call, result ->
            println("<- ${call.method} ${call.arguments ?: ""}"); result?.success(null)
        }
        val out = File("target/start").apply { mkdirs() }
        val lines = ArrayDeque(File(System.getProperty("calls")).readLines().map { it.trim() }.filter { it.isNotEmpty() })
        var i = 0
        while (lines.isNotEmpty()) {
            val line = lines.removeFirst()
            if (line.startsWith(">")) continue
            i++
            val method = line.substringBefore(' ')
            val json = line.substringAfter(' ', "").trim()
            val args = if (json.isEmpty()) null else fromJson(JSONObject(json))
            val answer = h.send(method, args as Map<String, Any?>?)
            val answered = h.waitFor(answer) {
                val started = shadowOf(h.activity).nextStartedActivityForResult ?: return@waitFor true
                println("$method started ${started.intent.action ?: started.intent.component?.flattenToString()}")
                if (lines.firstOrNull()?.startsWith(">") != true) return@waitFor false
                val reply = lines.removeFirst().substring(1).trim()
                val data = if (reply.isEmpty()) null else Intent().setData(Uri.fromFile(File(reply).absoluteFile))
                    .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(reply))
                shadowOf(h.activity).receiveResult(started.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
                true
            }
            val shown = when {
                !answered -> "no answer"
                answer.notImplemented -> "notImplemented"
                answer.error != null -> "error ${answer.error}"
                answer.value is ByteArray -> File(out, "$i-$method.png").apply { writeBytes(answer.value as ByteArray) }.path
                else -> answer.value.toString()
            }
            println("$method -> $shown")
        }
    }

    /** One other app on the simulated device, so that the launcher has something to list. */
    private fun installSampleApp() = LauncherHarness.installApp(
        ComponentName("com.example.notes", "com.example.notes.Main"), "Notes", android.R.drawable.sym_def_app_icon)

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
