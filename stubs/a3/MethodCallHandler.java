/*
 * Stand-in for the Flutter embedding: what a channel registered with o_2.R runs for each call.
 */
package a3;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, m_2 result);
}
