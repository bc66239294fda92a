/*
 * Stand-in for the Flutter embedding: the standard message codec. Calls travel in-process here,
 * so it only names the codec a platform-view factory is built with.
 */
package a3;

public final class s_2 {
    public static final s_2 a = new s_2();

    private s_2() {
    }
}
