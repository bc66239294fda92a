/*
 * Renders a shortcut icon with renderShortcutIcon on the calling thread and delivers the bytes to
 * the callback on the UI thread.
 */
package app.tasks;

import bridge.ResultCallback;

import com.cymetro.launch_r.MainActivity;

public final class ByteReader implements Runnable {
    public final MainActivity activity;

    public final String first;

    public final String second;

    public final int size;

    public final String third;

    public final ResultCallback callback;

    public ByteReader(MainActivity activity, String first, String second, int size, String third, ResultCallback callback) {
        super();
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.size = size;
        this.third = third;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        byte[] bytes = null;
        try {
            // The three strings and size are passed as they are; on any Throwable, bytes stays
            // null and the callback still gets success(null).
            bytes = mainActivity.renderShortcutIcon(first, second, size, third);
        } catch (Throwable e) {
        }

        mainActivity.runOnUiThread(new ByteResultCallback(callback, bytes, 1));
    }
}
