// Stand-in for the Flutter engine's messenger (the engine is not served): messages are plain objects, no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }

    /** The platform side takes the messages sent on this channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Sends a message from the platform side to the Dart side of this channel. */
    void send(String channel, Object message, BinaryReply callback);
}
