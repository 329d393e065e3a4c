/*
 * Forwards call actions to Dart over an event channel. onListen stores the sink and onCancel
 * clears it. sendEvent reads the stored sink and, when one is set, posts a map with the action
 * name under "action" and the payload under "data" to the main looper. Events sent while no Dart
 * listener is attached are dropped without error.
 */
package flutter.callkit;

import android.os.Handler;
import android.os.Looper;

import com.zenrenia.mcare_callkit.CallActions;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CallEventStreamHandler implements EventChannel.StreamHandler {
   /**
    * Non-null only between onListen and onCancel.
    */
   private EventChannel.EventSink eventSink;

   public CallEventStreamHandler() {
   }

   private static final void deliverEvent(EventChannel.EventSink sink, CallActions action, Map data) {
      sink.success(MapsKt.mapOf(new Pair[]{TuplesKt.to("action", action.getActionName()), TuplesKt.to("data", data)}));
   }

   public final void sendEvent(CallActions action, Map<String, ? extends Object> data) {
      Intrinsics.checkNotNullParameter(action, "action");
      Intrinsics.checkNotNullParameter(data, "data");
      // The sink is read once into a local, so a task already posted still delivers to that sink
      // even if onCancel clears the field before the task runs.
      final EventChannel.EventSink sink = this.eventSink;
      if (sink != null) {
         // deliver on the main thread
         Handler handler = new Handler(Looper.getMainLooper());
         handler.post(() -> deliverEvent(sink, action, data));
      }

   }

   @Override
   public void onListen(Object arguments, EventChannel.EventSink sink) {
      Intrinsics.checkNotNullParameter(sink, "sink");
      this.eventSink = sink;
   }

   @Override
   public void onCancel(Object arguments) {
      this.eventSink = null;
   }
}
