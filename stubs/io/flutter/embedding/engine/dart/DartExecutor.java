// Stand-in for the Flutter engine (not served): the engine's messenger between the platform side
// (plugins' channels) and the Dart side, which the host drives through fromDart and onDart.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new HashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) platformHandlers.remove(channel);
        else platformHandlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        // Here the Dart handler runs at once on the calling thread; the engine hands the message
        // to Dart asynchronously.
        if (handler != null) handler.onMessage(message, callback == null ? reply -> { } : callback);
        else if (callback != null) callback.reply(null);
    }

    /** The Dart side takes what the platform sends on this channel. */
    public void onDart(String channel, BinaryMessageHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** A message from the Dart side to the platform side; false when nothing handles the channel. */
    public boolean fromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) return false;
        handler.onMessage(message, reply);
        return true;
    }
}
