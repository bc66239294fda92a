/*
 * Writes a string to a content URI on the calling thread and reports the outcome through a
 * UI-thread task: a BooleanCallback with true on success, or a FailureReporter with the backup-save code on
 * any Exception.
 */
package app.tasks;

import android.net.Uri;

import io.flutter.plugin.common.MethodChannel;

import com.cymetro.launch_r.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the text to the given document, then reports success or failure on the UI thread.
 */
public final class TextFileWriter implements Runnable {
    public final MainActivity activity;

    public final Uri uri;

    public final String text;

    public final MethodChannel.Result callback;

    public TextFileWriter(MainActivity activity, Uri uri, String text, MethodChannel.Result callback) {
        super();
        this.activity = activity;
        this.uri = uri;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Exception failure;
        try {
            // Mode "wt" opens for writing with truncation, so a shorter text leaves no tail of the
            // old content.
            OutputStream stream = activity.getContentResolver().openOutputStream(uri, "wt");
            // openOutputStream may return null; that case is turned into an IOException so it
            // reaches the failure report.
            if (stream == null) {
                throw new IOException("Couldn't open the file");
            }

            try {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                stream.write(bytes);
            } catch (Throwable e) {
                // Closes the stream, keeping the write failure as the primary error.
                kotlin.io.CloseableKt.closeFinally(stream, e);
                // The rethrow sends the write error to the outer catch; a Throwable that is not an
                // Exception, such as an Error, is not caught there and leaves run.
                throw e;
            }

            // Success is posted only after close returns, so a failure while closing is reported
            // as an error.
            stream.close();
            activity.runOnUiThread(new BooleanCallback(callback, true));
            return;
        } catch (Exception e) {
            failure = e;
        }
        // Reached only through the catch; kind 2 maps to backup_save_failed.
        activity.runOnUiThread(new FailureReporter(callback, failure, 2));
    }

}
