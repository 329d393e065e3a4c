/*
 * Keeps one process-wide CallEventStreamHandler, which CallkitPlugin registers on its event
 * channel.
 */
package flutter.callkit;

public final class EventHandlerHolder {
   private static final CallEventStreamHandler handler = new CallEventStreamHandler();

   public static final CallEventStreamHandler getHandler() {
      return handler;
   }
}
