/*
 * Delivers a stored boolean to a channel result callback when run, so a background task can post
 * its outcome onto the UI thread.
 */
package app.core;

import channel.ResultCallback;

import com.cymetro.launch_r.MainActivity;

public final class BoolResultTask implements Runnable {
    public final ResultCallback callback;
    public final boolean result;

    public BoolResultTask(ResultCallback resultCallback, boolean result) {
        this.callback = resultCallback;
        this.result = result;
    }

    @Override
    public final void run() {
        int noFlags = MainActivity.NO_FLAGS;
        this.callback.success(Boolean.valueOf(this.result));
    }
}
