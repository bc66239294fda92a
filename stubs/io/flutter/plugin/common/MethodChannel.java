/*
 * Stand-in for the Flutter embedding (not served by any registry here): a named method channel on
 * a messenger. setMethodCallHandler registers the platform handler (null unregisters it),
 * invokeMethod sends a call to the Dart side.
 */
package io.flutter.plugin.common;

public final class MethodChannel {
    /** What a channel registered with setMethodCallHandler runs for each call. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * A method call's result: success answers with a value, error with an error (code, message,
     * details), notImplemented says the method is not implemented.
     */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sendToDart(name, new MethodCall(method, arguments), callback);
    }
}
