/*
 * Constants for the string resource ids of the incoming-call and missed-call texts.
 */
package flutter.callkit;

import com.zenrenia.mcare.R;

public final class StringRes {
    public static final int incomingCall = R.string.incoming_call;
    public static final int missedCall = R.string.missed_call;
}
