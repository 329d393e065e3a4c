/*
 * Builds and posts call notifications on two channels whose ids are derived from the package name.
 * createChannels creates those channels, and the plugin's "initialize" call runs it. The incoming
 * notification is ongoing, insistent and full-screen. Its custom views carry Accept and Decline
 * buttons wired to CallActions intents built from the Session bundle, and clearing it sends a
 * Timeout broadcast. The missed-call notification auto-cancels and opens the app with the session
 * bundle attached. Notification ids come from session hashes, so reposting with the same id
 * replaces the earlier notification.
 */
package flutter.callkit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.session.ExtraKey;
import app.session.Session;

import com.zenrenia.mcare_callkit.CallActions;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationHelper {
   /**
    * Single shared instance; the private constructor prevents others.
    */
   public static final NotificationHelper INSTANCE = new NotificationHelper();

   private NotificationHelper() {
   }

   /**
    * Incoming-call channel id; for package "com.example.app" it is
    * "com.example.app.ncn.flutter.snooze", and the missed-call id below ends in ".missed".
    */
   private final String getSnoozeChannelId(Context context) {
      return context.getPackageName() + ".ncn.flutter.snooze";
   }

   private final String getMissedChannelId(Context context) {
      return context.getPackageName() + ".ncn.flutter.missed";
   }

   /**
    * Fills one layout with caller text from getThemeStyle and the caller image from getThemeMode,
    * then wires its two buttons. It is called once per layout, twice per incoming notification.
    */
   private final RemoteViews buildRemoteViews(Context context, int layoutId, Session session) {
      RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
      views.setTextViewText(CallkitIds.callerName, context.getString(session.getThemeStyle()));
      views.setTextViewText(CallkitIds.callTitle, context.getString(StringRes.incomingCall));
      views.setImageViewResource(CallkitIds.callerImage, session.getThemeMode());
      // cloneFilter copies only the filter-matching parts of the launch intent (action, data,
      // type, component, categories), without its extras or flags.
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      Intent intent;
      if (launchIntent != null) {
         intent = launchIntent.cloneFilter();
      } else {
         intent = null;
      }

      if (intent != null) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      CallActions accept = CallActions.Accept;
      Intent acceptIntent = accept.activityIntent(context, session.toBundle());
      // With a launch intent, accepting opens the app first; otherwise the accept is only broadcast
      PendingIntent pendingIntent;
      if (intent != null) {
         // getActivities starts the app's launch activity and then the accept activity on top of
         // it, as one back stack.
         pendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{intent, acceptIntent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      } else {
         pendingIntent = PendingIntent.getBroadcast(context, 0, accept.broadcastIntent(context, session.toBundle()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      }

      views.setOnClickPendingIntent(CallkitIds.acceptButton, pendingIntent);
      // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT, so a matching
      // intent left from an earlier call is updated with this session's extras instead of a new
      // one being created.
      pendingIntent = PendingIntent.getBroadcast(context, 0, CallActions.Decline.broadcastIntent(context, session.toBundle()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      views.setOnClickPendingIntent(CallkitIds.declineButton, pendingIntent);
      return views;
   }

   /**
    * A null id cancels every notification this app has posted, not only call notifications.
    */
   public final void cancelNotification(Context context, Integer notificationId) {
      Intrinsics.checkNotNullParameter(context, "context");
      NotificationManagerCompat manager = NotificationManagerCompat.from(context);
      Intrinsics.checkNotNullExpressionValue(manager, "from(...)");
      if (notificationId != null) {
         manager.cancel(notificationId);
      } else {
         manager.cancelAll();
      }
   }

   public final void createChannels(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      String channelId = this.getSnoozeChannelId(context);
      String channelName = context.getString(StringRes.incomingCall);
      Intrinsics.checkNotNullExpressionValue(channelName, "getString(...)");
      // IMPORTANCE_HIGH lets the call show as heads-up. The missed-call channel below uses
      // IMPORTANCE_DEFAULT.
      NotificationChannel callChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
      callChannel.enableLights(true);
      callChannel.setLightColor(Color.GREEN);
      callChannel.enableVibration(true);
      // The first value is the delay before vibrating and the rest alternate on and off in
      // milliseconds: start at once, buzz 1000, pause 500, buzz 1000, pause 500.
      callChannel.setVibrationPattern(new long[]{0L, 1000L, 500L, 1000L, 500L});
      // The call channel is silent; the missed-call channel below leaves its sound at the channel
      // default.
      callChannel.setSound(null, null);
      callChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      channelId = this.getMissedChannelId(context);
      channelName = context.getString(StringRes.missedCall);
      Intrinsics.checkNotNullExpressionValue(channelName, "getString(...)");
      NotificationChannel missedChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
      missedChannel.enableLights(true);
      missedChannel.setLightColor(Color.GREEN);
      missedChannel.enableVibration(true);
      missedChannel.setVibrationPattern(new long[]{0L, 1000L});
      // Creating a channel whose id already exists does not reset its importance, vibration or
      // sound, so edits to the settings above reach only devices where the channel is new.
      NotificationManagerCompat manager = NotificationManagerCompat.from(context);
      manager.createNotificationChannel(callChannel);
      manager.createNotificationChannel(missedChannel);
   }

   /**
    * True only when the app's notifications are on and the call channel exists with importance
    * above NONE. It is false before createChannels has run.
    */
   public final boolean isCallChannelEnabled(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      NotificationManagerCompat manager = NotificationManagerCompat.from(context);
      NotificationChannel channel = manager.getNotificationChannel(INSTANCE.getSnoozeChannelId(context));
      boolean enabled = false;
      if (channel != null) {
         Intrinsics.checkNotNull(channel);
         if (manager.areNotificationsEnabled() && channel.getImportance() > NotificationManager.IMPORTANCE_NONE) {
            enabled = true;
         }
      }

      return enabled;
   }

   public final void showIncomingCallNotification(Context context, Session callData) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(callData, "callData");
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, this.getSnoozeChannelId(context));
      builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
      builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
      builder.setCategory("call");
      builder.setOngoing(true);
      builder.setPriority(NotificationCompat.PRIORITY_MAX);
      builder.setWhen(0L);
      // The notification is removed automatically after 35000 ms, i.e. 35 seconds, if still
      // showing.
      builder.setTimeoutAfter(35000L);
      builder.setOnlyAlertOnce(true);
      builder.setAutoCancel(false);
      builder.setSound(null);
      builder.setColor(context.getColor(ColorRes.accentColor));
      builder.setSmallIcon(DrawableRes.incomingCallIcon);
      RemoteViews views = this.buildRemoteViews(context, LayoutRes.layoutIncoming, callData);
      RemoteViews expandedViews = this.buildRemoteViews(context, LayoutRes.layoutIncomingExpanded, callData);
      builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
      // The collapsed and heads-up views use the expanded layout, while the big view uses
      // layoutIncoming.
      builder.setCustomContentView(expandedViews);
      builder.setCustomBigContentView(views);
      builder.setCustomHeadsUpContentView(expandedViews);
      // One PendingIntent serves as both the full-screen intent and the tap action, both opening
      // the Incoming full-screen activity with the session bundle.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, CallActions.Incoming.fullScreenIntent(context, callData.toBundle()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      builder.setFullScreenIntent(pendingIntent, true);
      builder.setContentIntent(pendingIntent);
      pendingIntent = PendingIntent.getBroadcast(context, 0, CallActions.Timeout.broadcastIntent(context, callData.toBundle()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // Sent when the notification is cleared, reported as a Timeout action carrying the session
      // bundle.
      builder.setDeleteIntent(pendingIntent);
      Notification notification = builder.build();
      Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
      // Keep alerting until the user responds, beside the builder's flags
      notification.flags |= Notification.FLAG_INSISTENT;
      // getIdHash is the notification id, so cancelNotification with that value removes this
      // notification.
      NotificationManagerCompat.from(context).notify(callData.getIdHash(), notification);
   }

   public final void showMissedCallNotification(Context context, Session callData) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(callData, "callData");
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, this.getMissedChannelId(context));
      // The category is set only on Android 12 and later.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         builder.setCategory("missed_call");
      }

      builder.setPriority(4);
      builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      builder.setColor(context.getColor(ColorRes.accentColor));
      builder.setSmallIcon(DrawableRes.missedCallIcon);
      // Decodes the drawable id from getThemeMode, the same id the incoming layout shows as the
      // caller image.
      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), callData.getThemeMode()));
      builder.setContentTitle(context.getString(callData.getThemeStyle()));
      // The app's own label is the body text; the caller text is the title.
      builder.setContentText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
      builder.setSubText(context.getString(StringRes.missedCall));
      builder.setAutoCancel(true);
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      if (launchIntent != null) {
         // Attaches the session bundle under the ExtraKey.Key name so the opened app can tell
         // which call was missed.
         launchIntent.putExtra(ExtraKey.Key.getValue(), callData.toBundle());
      }

      builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
      // Posted under getMissedHash rather than getIdHash.
      NotificationManagerCompat.from(context).notify(callData.getMissedHash(), builder.build());
   }
}
