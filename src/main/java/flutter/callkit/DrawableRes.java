/*
 * Constants for the drawable resource ids of the incoming-call and missed-call icons.
 */
package flutter.callkit;

import com.zenrenia.mcare.R;

public final class DrawableRes {
    public static final int incomingCallIcon = R.drawable.ic_call_incoming;
    public static final int missedCallIcon = R.drawable.ic_call_missed;
}
