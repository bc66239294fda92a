/*
 * Ends the app's own process at once when run, by killing its own pid.
 */
package app.tasks;

public final class ProcessKiller implements Runnable {
    public ProcessKiller() {
        super();
    }

    @Override
    public final void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
