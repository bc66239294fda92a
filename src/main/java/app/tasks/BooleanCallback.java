/*
 * Delivers a fixed boolean through MethodChannel.Result.success when run; TextFileWriter posts it
 * with runOnUiThread to report a saved file.
 */
package app.tasks;

import io.flutter.plugin.common.MethodChannel;

public final class BooleanCallback implements Runnable {
    public final MethodChannel.Result callback;

    public final boolean value;

    public BooleanCallback(MethodChannel.Result callback, boolean value) {
        super();
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        callback.success(value);
    }
}
