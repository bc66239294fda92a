/*
 * Runs one of two MainActivity jobs off the UI thread, chosen by kind, and posts the result to the
 * ResultCallback on the UI thread. Kind 0 imports an icon pack as a list and any other kind builds
 * shortcut-intent bytes. In both, a failure still reaches the callback as success, carrying an
 * empty list or null.
 */
package app.tasks;

import bridge.ResultCallback;

import collections.EmptyItems;

import com.cymetro.launch_r.MainActivity;

import java.util.List;

public final class DataLoader implements Runnable {
    public final int kind;

    public final MainActivity activity;

    public final String name;

    public final int size;

    public final ResultCallback callback;

    public DataLoader(MainActivity activity, String name, int size, ResultCallback callback, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.name = name;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final ResultCallback resultCallback = callback;
        final MainActivity mainActivity = activity;
        switch (kind) {
            case 0: {
                List cached;
                try {
                    cached = mainActivity.importIconPack(name, size);
                } catch (Throwable e) {
                    // Throwable is caught, so even an Error falls back to the shared empty list.
                    cached = EmptyItems.INSTANCE;
                }

                mainActivity.runOnUiThread(new ListResultCallback(resultCallback, cached, 1));
                return;
            }

            default: {
                byte[] cached = null;
                try {
                    cached = mainActivity.buildShortcutIntent(name, size);
                } catch (Throwable e) {
                }

                // Kind 2 selects a branch in ByteResultCallback that, like its others, calls
                // success with the bytes, including null after a failure.
                mainActivity.runOnUiThread(new ByteResultCallback(resultCallback, cached, 2));
                return;
            }
        }
    }

}
