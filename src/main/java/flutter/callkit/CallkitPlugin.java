/*
 * Flutter plugin that registers the "mcare_callkit" method channel and the "mcare_callkit/event"
 * event channel. The event channel is served by the single handler held in EventHandlerHolder.
 * Dart method calls build a Session from their map arguments, which then becomes either a
 * missed-call notification or an Incoming or Ended broadcast. "initialize" creates the
 * notification channels. The context first comes from the engine binding and is replaced by the
 * activity's application context when an activity attaches. Detaching from the engine unregisters
 * both handlers.
 */
package flutter.callkit;

import android.app.Activity;
import android.content.Context;

import app.session.Session;

import com.zenrenia.mcare_callkit.CallActions;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CallkitPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private MethodChannel methodChannel;
    private EventChannel eventChannel;
    private Activity activity;
    /**
     * Every method call needs this; while it is null, onMethodCall returns without sending any
     * reply.
     */
    private Context context;

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
        // Overwrites the engine context set in onAttachedToEngine with the activity's application
        // context.
        this.context = binding.getActivity().getApplicationContext();
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        this.context = flutterPluginBinding.getApplicationContext();
        this.methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mcare_callkit");
        methodChannel.setMethodCallHandler(this);
        this.eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "mcare_callkit/event");
        eventChannel.setStreamHandler(EventHandlerHolder.getHandler());
    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Detaching before onAttachedToEngine created the channels throws Kotlin's
        // UninitializedPropertyAccessException naming the field, instead of a
        // NullPointerException.
        if (this.methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("methodChannel");
        }

        methodChannel.setMethodCallHandler(null);
        if (this.eventChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eventChannel");
        }

        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");

        try {
            Context context = this.context;
            // With no context the Dart call gets neither a success nor an error reply.
            if (context == null) {
                return;
            }

            String method = call.method;
            if (method != null) {
                switch (method) {
                case "showMissedCallNotification": {
                    // Missing arguments become an empty map, so a Session is always constructed;
                    // endCall and showIncomingCall follow the same pattern.
                    Map arguments = (Map) call.arguments();
                    Session session = new Session(arguments == null ? MapsKt.emptyMap() : arguments);
                    NotificationHelper.INSTANCE.showMissedCallNotification(context, session);
                    result.success(null);
                    return;
                }
                case "initialize":
                    NotificationHelper.INSTANCE.createChannels(context);
                    result.success(null);
                    return;
                case "endCall": {
                    Map arguments = (Map) call.arguments();
                    Session session = new Session(arguments == null ? MapsKt.emptyMap() : arguments);
                    // The session bundle is sent as an Ended broadcast, and Dart gets success as
                    // soon as sendBroadcast returns.
                    context.sendBroadcast(CallActions.Ended.broadcastIntent(context, session.toBundle()));
                    result.success(null);
                    return;
                }
                case "getCallkitPushToken":
                    // Always answers with an empty string.
                    result.success("");
                    return;
                case "showIncomingCall": {
                    Map arguments = (Map) call.arguments();
                    Session session = new Session(arguments == null ? MapsKt.emptyMap() : arguments);
                    // The incoming call is dispatched as an Incoming broadcast of the session
                    // bundle rather than by calling NotificationHelper from here.
                    context.sendBroadcast(CallActions.Incoming.broadcastIntent(context, session.toBundle()));
                    result.success(null);
                    return;
                }
                default:
                    break;
                }

            }

            // Reached for unknown method names and for a null method.
            result.notImplemented();
        } catch (Exception e) {
            // Exceptions are printed and reported to Dart as an error reply for that call.
            e.printStackTrace();
            result.error("error", e.getMessage(), null);
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // After a configuration change, the activity and context are taken from the new binding.
        this.activity = binding.getActivity();
        this.context = binding.getActivity().getApplicationContext();
    }
}
