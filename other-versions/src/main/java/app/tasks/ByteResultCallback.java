/*
 * Passes the stored byte array, which may be null, to ResultCallback.success on whatever thread
 * runs it.
 */
package app.tasks;

import bridge.ResultCallback;

public final class ByteResultCallback implements Runnable {
    public final int kind;

    public final ResultCallback callback;

    public final byte[] bytes;

    public ByteResultCallback(ResultCallback callback, byte[] bytes, int kind) {
        super();
        this.kind = kind;
        this.callback = callback;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        byte[] i = bytes;
        ResultCallback j = callback;

        // Kinds 0 from ByteLoader, 1 from ByteReader and 2 from DataLoader all end in the same
        // success call, so kind does not change what is delivered.
        switch (kind) {
            case 0: {
                j.success(i);
                return;
            }

            case 1: {
                j.success(i);
                return;
            }

            default: {
                j.success(i);
                return;
            }
        }
    }
}
