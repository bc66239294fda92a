/*
 * Delivers a fixed boolean through ResultCallback.success when run; StartupTask posts it with
 * runOnUiThread to report whether a font loaded.
 */
package app.tasks;

import bridge.ResultCallback;

public final class BooleanCallback implements Runnable {
    public final ResultCallback callback;

    public final boolean value;

    public BooleanCallback(ResultCallback callback, boolean value) {
        super();
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
       final ResultCallback a = callback;

       a.success(value);
    }
}
