/*
 * Stand-in for the Flutter embedding: the engine's Dart side, here only the holder of its
 * messenger.
 */
package io.flutter.embedding.engine.dart;

public final class DartExecutor {
    private final DartMessenger binaryMessenger = new DartMessenger();

    public DartMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
