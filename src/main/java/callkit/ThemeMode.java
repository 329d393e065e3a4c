/*
 * Three drawable resource ids, one for each theme slot, for the code that picks a call's picture.
 */
package callkit;

import com.zenrenia.mcare.R;

/**
 * The characters' pictures a call shows, by session theme.
 */
public final class ThemeMode {
    public static final int primary = R.drawable.symbol_max;
    public static final int secondary = R.drawable.symbol_katherine;
    public static final int tertiary = R.drawable.symbol_chuck;
}
