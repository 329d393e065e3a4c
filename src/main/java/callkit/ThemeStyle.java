/*
 * Three string resource ids, one for each theme slot, which pair slot by slot with the pictures in
 * ThemeMode.
 */
package callkit;

import com.zenrenia.mcare.R;

/**
 * The characters' names a call shows, by session theme.
 */
public final class ThemeStyle {
    public static final int primary = R.string.app_symbol_max;
    public static final int secondary = R.string.app_symbol_katherine;
    public static final int tertiary = R.string.app_symbol_chuck;
}
