/*
 * When invoked, posts a kind-7 CallbackRunnable carrying the ResultHolder to the UI thread and
 * returns the NoValue marker at once, without waiting for that task to run.
 */
package app.tasks;

import androidx.lifecycle.CallbackRunnable;

import bridge.ResultHolder;

import com.cymetro.launch_r.MainActivity;

import core.NoValue;

import functions.Factory;

public final class UnitSupplier implements Factory {
    public final MainActivity activity;

    public final ResultHolder holder;

    public UnitSupplier(MainActivity activity, ResultHolder holder) {
        super();
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        CallbackRunnable task = new CallbackRunnable(7, holder);
        activity.runOnUiThread(task);
        return NoValue.INSTANCE;
    }
}
