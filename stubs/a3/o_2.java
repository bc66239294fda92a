/*
 * Stand-in for the Flutter embedding: a named method channel on a messenger. R registers the
 * platform handler (null unregisters it), J sends a call to the Dart side.
 */
package a3;

public final class o_2 {
    public final h_2 messenger;
    public final String name;

    public o_2(h_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void R(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void J(String method, Object arguments, m_2 result) {
        messenger.sendToDart(name, new MethodCall(method, arguments), result);
    }
}
