/*
 * Layout identifiers for RemoteViews; NotificationHelper uses the two incoming ones.
 */
package flutter.callkit;

public final class LayoutRes {
   public static final int layoutCall = 2131558435;
   public static final int layoutIncoming = 2131558472;
   public static final int layoutIncomingExpanded = 2131558473;
}
