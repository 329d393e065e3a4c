/*
 * Computes the SHA-1 fingerprint of the first signing certificate of the package named by
 * AppInfo.appName() and returns it as lowercase hex. The Android version picks which signature API
 * is used. An empty signer list, or any exception, which is logged, gives an empty string.
 */
package app.support

import android.content.pm.PackageManager
import android.os.Build
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import core.AppContainer

object SigningFingerprint {
    fun getSignatureFingerprint(): String {
        val context = AppContainer.instance.get().appContext()
        val sb = StringBuilder()
        val pm = context.packageManager
        try {
            val sign = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(AppInfo.appName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())).signingInfo.apkContentsSigners
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(AppInfo.appName(), PackageManager.GET_SIGNATURES).signatures
            } else {
                pm.getPackageInfo(AppInfo.appName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.apkContentsSigners
            }
            // Only the first signer is used; any others are ignored.
            if (sign.isNotEmpty()) {
                val input = ByteArrayInputStream(sign[0].toByteArray())
                val cf = CertificateFactory.getInstance("X.509")
                val c = cf.generateCertificate(input) as X509Certificate
                val md = MessageDigest.getInstance("SHA-1")
                // The digest covers the certificate's full encoded form, which gives 20 bytes and
                // so 40 hex characters.
                val publicKey = md.digest(c.encoded)
                for (b in publicKey) {
                    // Masking with 0xFF reads the byte as unsigned, so -1 becomes "ff"; single
                    // digits get a leading zero, so 10 becomes "0a".
                    val appendHexChar = Integer.toHexString(b.toInt() and 0xFF)
                    if (appendHexChar.length == 1) {
                        sb.append("0")
                    }
                    sb.append(appendHexChar)
                }
            }
        } catch (x: Exception) {
            AppInfo.debugLog.log("Exception when signing certificate fingerprint. $x")
        }
        return sb.toString()
    }
}
