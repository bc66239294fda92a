/*
 * Delivers a failure to an m_2 result with the exception's message as detail and null as extra
 * data; kinds 0, 1 and 2 pick fixed codes and any other kind falls to the font-import code.
 */
package app.tasks;

import a3.m_2;

/**
 * Reports a failed background operation to the callback; {@code kind} selects the error code.
 */
public final class FailureReporter implements Runnable {
    public final int kind;

    public final m_2 callback;

    public final Exception error;

    public FailureReporter(m_2 callback, Exception error, int kind) {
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
                callback.a("background_import_failed", error.getMessage(), null);
                return;
            }

            case 1: {
                callback.a("backup_read_failed", error.getMessage(), null);
                return;
            }

            case 2: {
                callback.a("backup_save_failed", error.getMessage(), null);
                return;
            }

            default: {
                callback.a("font_import_failed", error.getMessage(), null);
                return;
            }
        }
    }
}
