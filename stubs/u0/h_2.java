/*
 * Stand-in for the Flutter embedding: o registers the generated plugins with an engine (this
 * project has none), b widens a float for a channel answer.
 */
package u0;

public final class h_2 {
    private h_2() {
    }

    public static void o(q2.c_2 engine) {
    }

    public static double b(float value) {
        return value;
    }
}
