/*
 * Stand-in for the Flutter embedding: one call on a method channel, its method name in g and its
 * arguments; x reads one argument of a map.
 */
package a3;

import java.util.Map;

public final class MethodCall {
    public final String g;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.g = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T x(String key) {
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
