/*
 * Reports whether the package named by AppInfo.appName() is debuggable. It first reads the
 * FLAG_DEBUGGABLE bit from the application info. Only if that lookup throws does it fetch the
 * signing certificates and compare each certificate's subject with the Android debug subject.
 * Failures in that second step are logged, and the result stays false.
 */
package app.support

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal
import core.AppContainer

object DebuggableChecker {
    fun isDebuggable(): Boolean {
        val context = AppContainer.instance.get().appContext()
        val pm = context.packageManager
        // Stays true only when getApplicationInfo or the flag check throws, and that is what
        // selects the certificate fallback.
        var flagsUnread = true
        var res = false
        try {
            var info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getApplicationInfo(AppInfo.appName(), PackageManager.ApplicationInfoFlags.of(0L))
            } else {
                @Suppress("DEPRECATION")
                pm.getApplicationInfo(AppInfo.appName(), 0)
            }
            // Masking keeps just the debuggable bit, so any nonzero result means the flag is set;
            // this writes into the returned info object.
            info.flags = info.flags and ApplicationInfo.FLAG_DEBUGGABLE
            res = info.flags != 0
            flagsUnread = false
        } catch (_: Exception) {
        }
        // Without the application flags, look for the Android debug certificate instead
        if (flagsUnread) {
            try {
                // Android 13 and later take a PackageInfoFlags object, versions before 9 offer
                // only the older signatures array, and the versions in between use the int flag
                // with signingInfo.
                val sign = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pm.getPackageInfo(AppInfo.appName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())).signingInfo.apkContentsSigners
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    @Suppress("DEPRECATION")
                    pm.getPackageInfo(AppInfo.appName(), PackageManager.GET_SIGNATURES).signatures
                } else {
                    pm.getPackageInfo(AppInfo.appName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.apkContentsSigners
                }
                // Each signer is parsed as an X.509 certificate; res holds the latest comparison,
                // and the loop stops at the first match so that a later signer cannot reset it to
                // false.
                for (signature in sign) {
                    val input: InputStream = ByteArrayInputStream(signature.toByteArray())
                    val cf = CertificateFactory.getInstance("X.509")
                    val c = cf.generateCertificate(input) as X509Certificate
                    res = c.subjectX500Principal == X500Principal("CN=Android Debug,O=Android,C=US")
                    if (res) break
                }
            } catch (x: PackageManager.NameNotFoundException) {
                AppInfo.debugLog.log("isAppDebuggable NameNotFoundException $x")
            } catch (x: CertificateException) {
                AppInfo.debugLog.log("isAppDebuggable CertificateException $x")
            } catch (x: Exception) {
                AppInfo.debugLog.log("isAppDebuggable Exception $x")
            }
        }
        return res
    }
}
