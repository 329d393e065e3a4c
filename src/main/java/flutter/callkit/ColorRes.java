/*
 * Integer constant that NotificationHelper passes to context.getColor for both notifications'
 * color.
 */
package flutter.callkit;

public final class ColorRes {
   public static final int accentColor = 2131100452;
}
