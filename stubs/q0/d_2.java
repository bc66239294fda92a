/*
 * Stand-in for the Flutter embedding: the engine's messenger. It keeps the platform handler and the
 * Dart-side handler of each channel and carries calls between them in-process; the test or the
 * start example plays the Dart side through invoke and setDartHandler.
 */
package q0;

import a3.MethodCall;
import a3.MethodCallHandler;
import a3.m_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class d_2 implements a3.h_2 {
    private final Map<String, MethodCallHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        if (handler == null) platformHandlers.remove(channel);
        else platformHandlers.put(channel, handler);
    }

    @Override
    public void sendToDart(String channel, MethodCall call, m_2 result) {
        MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) handler.onMethodCall(call, result);
        else if (result != null) result.b();
    }

    /** The Dart side sends a call on a channel; an unregistered channel answers notImplemented. */
    public void invoke(String channel, String method, Object arguments, m_2 result) {
        MethodCallHandler handler = platformHandlers.get(channel);
        if (handler != null) handler.onMethodCall(new MethodCall(method, arguments), result);
        else result.b();
    }

    /** The Dart side listens on a channel for what the platform sends with J; null stops it. */
    public void setDartHandler(String channel, MethodCallHandler handler) {
        if (handler == null) dartHandlers.remove(channel);
        else dartHandlers.put(channel, handler);
    }

    public boolean hasPlatformHandler(String channel) {
        return platformHandlers.containsKey(channel);
    }
}
