/*
 * Converts dp to pixels with the system display density and rounds the result: at density 2.75, 10
 * dp gives 28.
 */
package utils

import android.content.res.Resources
import kotlin.math.roundToInt

object DimensionUtils {
    /** dp to pixels on this screen. */
    @JvmStatic fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).roundToInt()
}
