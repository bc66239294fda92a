/*
 * The file imports and the backup write that MainActivity runs on its pool once a picker answers:
 * each runs its task on the calling thread, and the task answers the result on the UI thread.
 */
package com.cymetro.launch_r

import a3.m_2
import android.net.Uri
import app.tasks.ImportTask
import app.tasks.TextFileWriter

object FlutterBackupChannel {
    fun importFont(activity: MainActivity, uri: Uri, result: m_2) = ImportTask(activity, uri, result, 0).run()

    fun importBackground(activity: MainActivity, uri: Uri, result: m_2) = ImportTask(activity, uri, result, 1).run()

    fun importBackup(activity: MainActivity, uri: Uri, result: m_2) = ImportTask(activity, uri, result, 2).run()

    fun writeTextFile(activity: MainActivity, uri: Uri, content: String, result: m_2) =
        TextFileWriter(activity, uri, content, result).run()
}
