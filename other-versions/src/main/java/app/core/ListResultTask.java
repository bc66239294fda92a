/*
 * Delivers a list of maps to a channel result callback when run, so background loaders can post
 * their results on the UI thread.
 */
package app.core;

import channel.ResultCallback;

import com.cymetro.launch_r.MainActivity;

import java.util.ArrayList;

public final class ListResultTask implements Runnable {
    public final int mode;
    public final ResultCallback callback;
    public final ArrayList items;

    public ListResultTask(ResultCallback resultCallback, ArrayList arrayList, int mode) {
        this.mode = mode;
        this.callback = resultCallback;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        int branch;
        int noFlags = MainActivity.NO_FLAGS;
        int mode = this.mode;
        Object obj = this.items;
        ResultCallback callback = this.callback;
        // Mode 1 comes from the launcher app query and mode 0 from the widget query. Both branches
        // pass the same list to success unchanged.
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
                callback.success((ArrayList) obj);
                break;
            default:
                callback.success((ArrayList) obj);
                break;
        }
    }
}
