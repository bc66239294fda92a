/*
 * Fetches a widget preview as PNG bytes through the activity and posts it to the UI thread as a
 * mode 1 BytesResultTask.
 */
package app.core;

import channel.ResultCallback;

import com.cymetro.launch_r.MainActivity;

public final class ReadBytesTask implements Runnable {
    public final MainActivity activity;
    public final String name;
    public final int flags;
    public final ResultCallback callback;

    public ReadBytesTask(MainActivity mainActivity, String name, int flags, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.name = name;
        this.flags = flags;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String name = this.name;
        int flags = this.flags;
        int noFlags = MainActivity.NO_FLAGS;
        byte[] png = null;
        // Any throwable leaves the bytes null, so Flutter receives a null result rather than no
        // reply.
        try {
            png = mainActivity.getWidgetPreviewPng(name, flags);
        } catch (Throwable ignored) {
        }
        mainActivity.runOnUiThread(new BytesResultTask(this.callback, png, 1));
    }
}
