/*
 * Builds an SSLSocketFactory whose trust anchors depend on certificate asset paths read from the
 * AppContainer configuration. When paths are listed, the certificates are loaded into an in-memory
 * key store that backs the trust manager. When no paths are listed, the system trust anchors are
 * used. Any exception is logged and leaves the result null, so callers must handle a null factory.
 */
package dalteza

import android.content.Context
import java.io.BufferedInputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

class SslSocketFactoryProvider(private val context: Context) {

    fun createSocketFactory(): SSLSocketFactory? {
        var sslSocketFactory: SSLSocketFactory? = null
        val sslCertificatePaths =
            AppContainer.getInstance(context).platwareProperties?.initParams?.sslCertificatePaths

        // Trust only the certificates bundled in the assets
        if (!sslCertificatePaths.isNullOrEmpty()) {
            try {
                val certificateFactory = CertificateFactory.getInstance("X.509")
                val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
                // Loading with null input creates an empty in-memory key store for the asset
                // certificates.
                keyStore.load(null, null)
                sslCertificatePaths.indices.forEach { i ->
                    val path = sslCertificatePaths[i]
                    BufferedInputStream(context.assets.open(path)).use { caInput ->
                        val ca = certificateFactory.generateCertificate(caInput)
                        Logger2.debug(
                            "SSLPinning",
                            "ca=${(ca as X509Certificate).subjectDN}"
                        )
                        // Each certificate gets a distinct alias by list index (ca0, ca1 and so
                        // on), so no entry overwrites another.
                        keyStore.setCertificateEntry("ca$i", ca)
                    }
                }
                val trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(keyStore)
                val sslContext = SSLContext.getInstance("TLS")
                // Null key managers mean no client certificate is offered, and a null SecureRandom
                // leaves the choice of randomness source to the provider.
                sslContext.init(null, trustManagerFactory.trustManagers, null)
                sslSocketFactory = sslContext.socketFactory
            } catch (e: Exception) {
                // A missing asset or an unparsable certificate ends here with a null result; the
                // code does not fall back to the system trust store.
                Logger2.error("SelfAssetSSLFactory", e.message, e)
            }
        } // No certificates configured: use the platform's default trust store
        else {
            try {
                val trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)
                val trustManager: Array<TrustManager> = trustManagerFactory.trustManagers
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, trustManager, SecureRandom())
                sslSocketFactory = sslContext.socketFactory
            } catch (e: Exception) {
                Logger2.error("byPass SSL", e.message, e)
            }
        }
        // A null factory is logged as "null", so this line runs on every path.
        Logger2.debug("SocketFactory is ", sslSocketFactory.toString())
        return sslSocketFactory
    }
}
