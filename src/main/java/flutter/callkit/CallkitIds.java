/*
 * Maps role names to the generated view ids of the call layouts. The names do not always match the
 * ids, for example animatedBackground is R.id.container, so search by the id when changing a
 * layout.
 */
package flutter.callkit;

import com.zenrenia.mcare.R;

/**
 * The views of the call layouts: the incoming-call screen and its notifications.
 */
public final class CallkitIds {
    public static final int callerName = R.id.call_caller_name;
    public static final int callTitle = R.id.call_title;
    public static final int callerImage = R.id.call_caller_image;
    public static final int acceptButton = R.id.call_accept;
    public static final int declineButton = R.id.call_decline;
    public static final int animatedBackground = R.id.container;
    public static final int titleText = R.id.call_name;
    public static final int iconImage = R.id.call_symbol_character;
}
