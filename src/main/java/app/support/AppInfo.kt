/*
 * Reads the installed package's version name through the package manager; it is empty when there
 * is no application or no version name.
 */
package app.support

import di.AppContainer

object AppInfo {
    /** The host app's version name. */
    val appVersion: String
        get() = AppContainer.getInstance().application?.let {
            it.packageManager.getPackageInfo(it.packageName, 0).versionName
        } ?: ""
}
