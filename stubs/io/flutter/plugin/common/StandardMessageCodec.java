/*
 * Stand-in for the Flutter embedding: the standard message codec. Calls travel in-process here,
 * so it only names the codec a platform-view factory is built with.
 */
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private StandardMessageCodec() {
    }
}
