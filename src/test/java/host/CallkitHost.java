/*
 * Connects CallkitPlugin to a DartExecutor and an activity, then lets code act as the Dart side.
 * call sends a method call on "mcare_callkit" and returns the reply envelope. Every message on
 * "mcare_callkit/event" is appended to events. attach must run before call; it sends "listen"
 * itself, as Flutter's event channel protocol requires before events flow. run takes the calls to
 * send from -Dcalls.
 */
package host;

import android.app.Activity;
import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import flutter.callkit.CallkitPlugin;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;

/**
 * Runs the call-kit plug-in as its Flutter host would: attaches it to the stand-in engine and to an
 * activity, listens on "mcare_callkit/event", sends the method calls of -Dcalls (METHOD or
 * METHOD:{json arguments}, separated by ';') and prints each result and each event. README's call-kit
 * command runs it.
 */
@RunWith(AppRunner.class)
public class CallkitHost {
    public final DartExecutor engine = new DartExecutor();
    public final List<Object> events = new ArrayList<>();
    public final CallkitPlugin plugin = new CallkitPlugin();

    public CallkitHost attach() {
        Application app = RuntimeEnvironment.getApplication();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, engine));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToActivity(() -> activity);
        engine.onDart("mcare_callkit/event", (message, reply) -> {
            // Each event message is a list whose first element is the event; a null message is
            // stored as a null event.
            Object event = message == null ? null : ((List<?>) message).get(0);
            events.add(event);
            System.out.println("event: " + event);
        });
        engine.fromDart("mcare_callkit/event", new MethodCall("listen", null), reply -> { });
        return this;
    }

    /** Sends one call from Dart; returns the reply envelope ([value], or null when not implemented). */
    public Object call(String method, Map<String, Object> arguments) {
        // The one-element array lets the reply lambda hand back a result. "no reply" remains if no
        // reply came even after the drain.
        Object[] answer = {"no reply"};
        engine.fromDart("mcare_callkit", new MethodCall(method, arguments), reply -> answer[0] = reply);
        AppHost.drain();
        return answer[0];
    }

    @Test
    public void run() throws Exception {
        attach();
        for (String spec : System.getProperty("calls", "").split(";")) {
            if (spec.isBlank()) continue;
            // A spec splits at its first ':', so the JSON part may contain colons. For example,
            // showIncomingCall:{"id":"c1"} gives the method showIncomingCall and a map with id
            // "c1".
            int at = spec.indexOf(':');
            String method = at < 0 ? spec.trim() : spec.substring(0, at).trim();
            Map<String, Object> arguments = at < 0 ? null : toMap(new JSONObject(spec.substring(at + 1)));
            Object reply = call(method, arguments);
            // A null reply is reported as not implemented; otherwise the value inside the envelope
            // is printed.
            System.out.println("result: " + method + " -> " + (reply == null ? "not implemented" : ((List<?>) reply).get(0)));
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // JSON null becomes Java null, and arrays are passed on as their JSON text. Nested
            // objects stay JSONObject instances.
            map.put(key, value == JSONObject.NULL ? null : value instanceof JSONArray ? value.toString() : value);
        }
        return map;
    }
}
