/*
 * Stand-in for the Flutter embedding: the messenger between the platform and the Dart side. Calls
 * are carried in-process, without a byte codec.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers the platform handler of a channel; null unregisters it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a platform call to the Dart side of a channel. */
    void sendToDart(String channel, MethodCall call, MethodChannel.Result result);
}
