/*
 * Stand-in for the Flutter embedding: the Flutter activity. onCreate makes the engine and hands it
 * to n (configure-engine); g.f says whether the host supplied the engine, never so here.
 */
package p2;

import android.app.Activity;
import android.os.Bundle;

public class d_2 extends Activity {
    public final Host g = new Host();
    public q2.c_2 engine;

    public static final class Host {
        public boolean f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new q2.c_2();
        n(engine);
    }

    public void n(q2.c_2 engine) {
    }
}
