/*
 * Renders an app icon to PNG bytes through the activity and posts the result to the UI thread as a
 * mode 0 BytesResultTask.
 */
package app.core;

import channel.ResultCallback;

import com.cymetro.launch_r.MainActivity;

public final class IconLoadTask implements Runnable {
    public final MainActivity activity;
    public final ResultCallback callback;
    public final int flags;
    public final Integer height;
    public final String label;
    public final String name;
    public final Integer width;

    /**
     * width and height are boxed and may be null; they are passed to the renderer unchanged.
     */
    public IconLoadTask(MainActivity mainActivity, String name, int flags, String label, Integer width, Integer height, ResultCallback resultCallback) {
        this.activity = mainActivity;
        this.name = name;
        this.flags = flags;
        this.label = label;
        this.width = width;
        this.height = height;
        this.callback = resultCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        String name = this.name;
        int flags = this.flags;
        String label = this.label;
        Integer width = this.width;
        Integer height = this.height;
        int noFlags = MainActivity.NO_FLAGS;
        byte[] png = null;
        // Any throwable from rendering is swallowed and leaves png null, so the callback is still
        // answered, with null.
        try {
            png = mainActivity.renderIconPng(name, flags, label, width, height);
        } catch (Throwable ignored) {
        }
        mainActivity.runOnUiThread(new BytesResultTask(this.callback, png, 0));
    }
}
