/*
 * Hands a stored list to ResultCallback.success when run; AppListLoader posts it with kind 0 and
 * DataLoader with kind 1.
 */
package app.tasks;

import bridge.ResultCallback;

import java.util.List;

public final class ListResultCallback implements Runnable {
    public final int kind;

    public final ResultCallback callback;

    public final Object result;

    public ListResultCallback(ResultCallback callback, List result, int kind) {
        super();
        this.kind = kind;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        int i = kind;
        Object j = result;
        ResultCallback k = callback;
        // Both branches make the same success call, so kind has no effect on the result delivered.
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
