/*
 * Delivers a byte array, which may be null, to a channel result callback when run.
 */
package app.core;

import channel.ResultCallback;

import com.cymetro.launch_r.MainActivity;

public final class BytesResultTask implements Runnable {
    public final int mode;
    public final ResultCallback callback;
    public final byte[] data;

    public BytesResultTask(ResultCallback resultCallback, byte[] bArr, int mode) {
        this.mode = mode;
        this.callback = resultCallback;
        this.data = bArr;
    }

    @Override
    public final void run() {
        int branch;
        int noFlags = MainActivity.NO_FLAGS;
        int mode = this.mode;
        byte[] bArr = this.data;
        ResultCallback callback = this.callback;
        // Mode 0 is used for rendered icons and mode 1 for widget previews. Both branches hand the
        // bytes to the callback unchanged, so a null array reaches Flutter as a null success.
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
                callback.success(bArr);
                break;
            default:
                callback.success(bArr);
                break;
        }
    }
}
