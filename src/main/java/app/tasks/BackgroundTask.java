/*
 * Runs one of two small jobs, chosen by kind, on whatever thread executes it; first and second
 * are untyped and each branch casts them to the types it needs. Kinds 0 and 1 hand a result
 * straight to a MethodChannel.Result.
 */
package app.tasks;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
                MethodChannel.Result callback = (MethodChannel.Result) first;
                File file = (File) second;
                Map map = Collections.singletonMap("path", file.getAbsolutePath());
                callback.success(map);
                return;
            }

            case 1: {
                byte[] bytes = (byte[]) second;
                MethodChannel.Result callback = (MethodChannel.Result) first;
                // The raw bytes are decoded as UTF-8 before the callback receives
                // them as a String.
                callback.success(new String(bytes, StandardCharsets.UTF_8));
                return;
            }
        }
    }
}
