/*
 * The file imports and the backup write that MainActivity runs on its pool once a picker answers:
 * each runs its task on the calling thread, and the task answers the result on the UI thread.
 */
package com.cymetro.launch_r

import io.flutter.plugin.common.MethodChannel
import android.net.Uri
import app.tasks.ImportTask
import app.tasks.TextFileWriter

object FlutterBackupChannel {
    fun importFont(activity: MainActivity, uri: Uri, result: MethodChannel.Result) = ImportTask(activity, uri, result, 0).run()

    fun importBackground(activity: MainActivity, uri: Uri, result: MethodChannel.Result) = ImportTask(activity, uri, result, 1).run()

    fun importBackup(activity: MainActivity, uri: Uri, result: MethodChannel.Result) = ImportTask(activity, uri, result, 2).run()

    fun writeTextFile(activity: MainActivity, uri: Uri, content: String, result: MethodChannel.Result) =
        TextFileWriter(activity, uri, content, result).run()
}
