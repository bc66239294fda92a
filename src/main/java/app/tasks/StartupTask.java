/*
 * Runs the startup or storage job chosen by kind, with owner, extra and value holding the types
 * of its branch. The typed constructor fixes kind 2, which reports a file as a path/label map.
 */
package app.tasks;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.io.File;

public final class StartupTask implements Runnable {
    public final int kind;

    public final Object owner;

    public final Object extra;

    public final Object value;

    /**
     * Builds the kind 2 job: owner is the callback, extra the file and value its label.
     */
    public StartupTask(MethodChannel.Result owner, File extra, String value) {
        super();
        kind = 2;
        this.owner = owner;
        this.extra = extra;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                MethodChannel.Result resultCallback = (MethodChannel.Result) owner;
                Pair[] entries = new Pair[2];
                File file = (File) extra;
                String label = (String) value;
                // This branch calls success directly on the running thread instead of posting it.
                String absolutePath = file.getAbsolutePath();
                entries[0] = new Pair("path", absolutePath);
                entries[1] = new Pair("label", label);
                resultCallback.success(MapsKt.mapOf(entries));
                return;
            }
        }
    }
}
