/*
 * Stand-in for the Flutter embedding: the messenger between the platform and the Dart side. Calls
 * are carried in-process, without a byte codec.
 */
package a3;

public interface h_2 {
    /** Registers the platform handler of a channel; null unregisters it. */
    void setMethodCallHandler(String channel, MethodCallHandler handler);

    /** Delivers a platform call to the Dart side of a channel. */
    void sendToDart(String channel, MethodCall call, m_2 result);
}
