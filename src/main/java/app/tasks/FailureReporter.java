/*
 * Delivers a failure to a MethodChannel.Result with the exception's message as detail and null as
 * extra data; kinds 0, 1 and 2 pick fixed codes and any other kind falls to the font-import code.
 */
package app.tasks;

import io.flutter.plugin.common.MethodChannel;

/**
 * Reports a failed background operation to the callback; {@code kind} selects the error code.
 */
public final class FailureReporter implements Runnable {
    public final int kind;

    public final MethodChannel.Result callback;

    public final Exception error;

    public FailureReporter(MethodChannel.Result callback, Exception error, int kind) {
        super();
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        // The detail comes from getMessage and may be null, but error itself must be non-null or
        // run throws.
        switch (this.kind) {
            case 0: {
                callback.error("background_import_failed", error.getMessage(), null);
                return;
            }

            case 1: {
                callback.error("backup_read_failed", error.getMessage(), null);
                return;
            }

            case 2: {
                callback.error("backup_save_failed", error.getMessage(), null);
                return;
            }

            default: {
                callback.error("font_import_failed", error.getMessage(), null);
                return;
            }
        }
    }
}
