/*
 * Runs one of four small jobs, chosen by kind, on whatever thread executes it; first and second
 * are untyped and each branch casts them to the types it needs. Kinds 0 and 1 hand a result
 * straight to a ResultCallback. Kind 2 loads a font into the activity's iconPackCache and then
 * posts a CallbackRunnable to the UI thread, and any other kind passes a Typeface to a
 * TypefaceCallback.
 */
package app.tasks;

import android.graphics.Typeface;

import androidx.lifecycle.CallbackRunnable;

import bridge.ResultCallback;

import com.cymetro.launch_r.MainActivity;

import fonts.TypefaceCallback;

import helpers.FontHelper;

import text.TextEncoding;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Small work items for MainActivity; {@code kind} selects which one runs.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;

    public final Object first;

    public final Object second;

    public BackgroundTask(int kind, Object first, Object second) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Each kind must be paired with the argument types its branch casts to, or run fails with
        // ClassCastException at the cast.
        switch (this.kind) {
            case 0: {
                ResultCallback callback = (ResultCallback) first;
                File it = (File) second;
                Map map = Collections.singletonMap("path", it.getAbsolutePath());
                callback.success(map);
                return;
            }

            case 1: {
                byte[] bytes = (byte[]) second;
                ResultCallback callback = (ResultCallback) first;
                // The raw bytes are decoded with TextEncoding.DEFAULT before the callback receives
                // them as a String.
                callback.success(new String(bytes, TextEncoding.DEFAULT));
                return;
            }

            case 2: {
                MainActivity activity = (MainActivity) first;
                String path = (String) second;
                // The cache is assigned before the UI-thread task is posted, so the new value is
                // already in place when that task is queued.
                activity.iconPackCache = FontHelper.loadFont(activity, path);
                activity.runOnUiThread(new CallbackRunnable(8, activity));
                return;
            }

            default: {
                ((TypefaceCallback) first).onTypefaceReady((Typeface) second);
                return;
            }
        }
    }
}
