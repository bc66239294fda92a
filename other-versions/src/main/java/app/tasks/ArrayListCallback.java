/*
 * Delivers a stored ArrayList to ResultCallback.success when run; AppListLoader posts it with kind
 * 0 for launcher apps and kind 1 for widgets.
 */
package app.tasks;

import bridge.ResultCallback;

import java.util.ArrayList;

public final class ArrayListCallback implements Runnable {
    public final int kind;

    public final ResultCallback callback;

    public final ArrayList result;

    public ArrayListCallback(ResultCallback callback, ArrayList result, int kind) {
        super();
        this.kind = kind;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        int i = kind;
        ArrayList j = result;
        ResultCallback k = callback;
        // Each kind takes the same path, so the list reaches success unchanged whatever kind was
        // given.
        switch (i) {
            case 0: {
                k.success(j);
                return;
            }

            default: {
                k.success(j);
                return;
            }
        }
    }
}
