/*
 * Reports a failed import to a channel result callback as an error that carries the exception's
 * message and no details.
 */
package app.core;

import channel.ResultCallback;

import com.cymetro.launch_r.MainActivity;

public final class ErrorReportTask implements Runnable {
    public final int mode;
    public final ResultCallback callback;
    public final Exception error;

    public ErrorReportTask(ResultCallback resultCallback, Exception exc, int mode) {
        this.mode = mode;
        this.callback = resultCallback;
        this.error = exc;
    }

    @Override
    public final void run() {
        int branch;
        int noFlags = MainActivity.NO_FLAGS;
        int mode = this.mode;
        Exception exc = this.error;
        ResultCallback callback = this.callback;
        // Mode 0 maps to the font error code; every other mode, not just 1, reports the background
        // error code.
        switch (mode) {
            case 0:
                branch = 0;
                break;
            default:
                branch = 1;
                break;
        }
        switch (branch) {
            case 0:
                // getMessage may return null, in which case the error has no message.
                callback.error("font_import_failed", exc.getMessage(), null);
                break;
            default:
                callback.error("background_import_failed", exc.getMessage(), null);
                break;
        }
    }
}
