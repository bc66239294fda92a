/*
 * The start: launches MainActivity under Robolectric as Android would, then plays the Dart side.
 * It reads channel calls from the file named by -Dcalls (one a line: the method name, then JSON
 * arguments), sends each over the launcher channel and prints each answer; byte arrays are written
 * to PNG files whose paths are printed. Calls that MainActivity sends back are printed too.
 * Not part of the normal test run: see the README for the command.
 */
package com.cymetro.launch_r

import android.content.ComponentName
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        installSampleApp()
        val h = LauncherHarness()
        h.messenger.setDartHandler(LauncherHarness.CHANNEL) { call, result ->
            println("<- ${call.g} ${call.arguments ?: ""}"); result?.d(null)
        }
        val out = File("target/start").apply { mkdirs() }
        File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }.forEachIndexed { i, line ->
            val method = line.trim().substringBefore(' ')
            val json = line.trim().substringAfter(' ', "").trim()
            val args = if (json.isEmpty()) null else fromJson(JSONObject(json))
            val answer = h.call(method, args as Map<String, Any?>?)
            val shown = when {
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
