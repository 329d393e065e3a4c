/*
 * Derives a short screen name from a context: a FragmentActivity yields the name of its first
 * fragment, or its own class name when it has no fragments, and any other context, including null,
 * yields an empty string.
 */
package app.support

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import androidx.navigation.fragment.NavHostFragment

object ScreenNames {
    @JvmStatic fun getScreenName(context: Context?): String = when {
        context == null -> ""
        context is FragmentActivity -> {
            val manager = context.supportFragmentManager
            // With no fragments, the activity's class name is cut after its last dot, so
            // "ui.MainActivity" gives "MainActivity".
            if (manager.fragments.isEmpty()) {
                val cls = context.localClassName
                cls.substringAfterLast(".")
            } else {
                val frag = manager.fragments
                var name = ""
                val f = frag.first()
                if (f.view?.parent is ViewPager) {
                    (f.view?.parent as ViewPager).adapter
                    name = ""
                } else if (f is NavHostFragment) {
                    val s = f.navController.currentDestination.toString()
                    // The destination's string form is searched for "class=" and a dotted name;
                    // "class=app.ui.HomeFragment" yields "HomeFragment", and no match gives "".
                    val res = Regex("class=([\\w.]+)").find(s)
                    name = res?.groupValues?.get(1)
                        ?.let { it.substringAfterLast(".") } ?: ""
                } else {
                    name = f.javaClass.simpleName
                }
                name
            }
        }
        else -> ""
    }
}
