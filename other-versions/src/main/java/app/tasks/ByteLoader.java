/*
 * Renders an icon through MainActivity.renderIcon on the calling thread and posts the resulting
 * bytes to the ResultCallback on the UI thread.
 */
package app.tasks;

import bridge.ResultCallback;

import com.cymetro.launch_r.MainActivity;

public final class ByteLoader implements Runnable {
    public final MainActivity activity;

    public final String name;

    public final int size;

    public final String style;

    /**
     * Either optional value may be null; both are passed to renderIcon as they are.
     */
    public final Integer optionalFirst;

    public final Integer optionalSecond;

    public final ResultCallback callback;

    public ByteLoader(MainActivity activity, String name, int size, String style, Integer optionalFirst, Integer optionalSecond, ResultCallback callback) {
        super();
        this.activity = activity;
        this.name = name;
        this.size = size;
        this.style = style;
        this.optionalFirst = optionalFirst;
        this.optionalSecond = optionalSecond;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        byte[] bytes = null;
        try {
           bytes = mainActivity.renderIcon(name, size, style, optionalFirst, optionalSecond);
        } catch (Throwable e) {
        }

        // Any failure leaves bytes null, so the callback gets success(null) rather than an error
        // and must treat null as a failed render.
        mainActivity.runOnUiThread(new ByteResultCallback(callback, bytes, 0));
     }

}
