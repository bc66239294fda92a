/*
 * Delivers a fixed boolean through m_2.d when run; TextFileWriter posts it with runOnUiThread
 * to report a saved file.
 */
package app.tasks;

import a3.m_2;

public final class BooleanCallback implements Runnable {
    public final m_2 callback;

    public final boolean value;

    public BooleanCallback(m_2 callback, boolean value) {
        super();
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
       final m_2 a = callback;

       a.d(value);
    }
}
