/*
 * Supplies shared network settings for API clients: an endpoint reference, a Gson instance,
 * hostname verifiers, a certificate pinner for the cloud host and two X.509 trust managers. Trust
 * managers come from createTrustManager, which reads PEM assets through loadCertificate and puts
 * them in an in-memory key store. When asked, it also chains the result after the platform's
 * default trust through combineTrustManagers. Most values are lazy, so assets are read only on
 * first access, and subclasses may override any open member.
 */
package com.elvafen.remotecontrol.api.services

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.elvafen.android.mobildialog3.model.ApiType
import com.elvafen.android.mobildialog3.model.ApiTypeReference
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.utils.Logger
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CertificatePinner
import okhttp3.internal.tls.OkHostnameVerifier

abstract class AbstractApiHelper {

    private val logTag = "ApiHelper"

    open val apiReference: ApiTypeReference = ApiTypeReference(ApiType.LIVE,
            "https://smart.heating.example/mobile/api/v4/")
    open val hostnameVerifier: HostnameVerifier = OkHostnameVerifier

    open val defaultTrustManager: X509TrustManager by lazy {
        // No certificate files are passed, so the factory is initialised with a null key store and
        // this is the platform's default trust manager.
        createTrustManager(true)
    }

    open val permissiveHostnameVerifier: HostnameVerifier = HostnameVerifier { _, _ -> true }

    open val gatewayTrustManager: X509TrustManager by lazy {
        // useDefault is false, so only the two bundled certificates are trusted; if neither asset
        // loads, the first access throws.
        createTrustManager(false, "certificate/20170712_vr900.elvafen.private_crt.pem", "certificate/20190630_vr900.elvafen.private_crt.pem")
    }

    open val gson: Gson by lazy {
        GsonBuilder().create()
    }

    /**
     * Certificate Pinning for various cloud servers.
     */
    open val certificatePinner: CertificatePinner by lazy {
        // OkHttp's "*." pattern matches exactly one subdomain label, and a connection passes if
        // any listed pin matches a certificate in the chain.
        createCertificatePinner(mapOf(
            "*.heating.example" to arrayOf(
                "sha256/aR6DUqN8qK4HQGhBpcDLVnkRAvOHH1behpQUU1Xl7fE=",
                "sha256/amMeV6gb9QNx0Zf7FtJ19Wa/t2B7KpCF/1n2Js3UuSU="
            )
        ))
    }

    /**
     * Returns null instead of throwing, after logging, so a missing or malformed asset is simply
     * left out of the trust store.
     */
    private fun loadCertificate(filename: String): Certificate? {
        return try {
            // get Certificate from filename
            BaseApplication.context.assets.open(filename).buffered().use {
                CertificateFactory.getInstance("X.509").generateCertificate(it)
            }
        } catch (e: Exception) {
            Logger.error(logTag, "Unable to read Certificate from $filename", e)
            null
        }
    }

    /**
     * Every call throws, so apiReference keeps its declared value unless a subclass overrides this
     * method.
     */
    @Suppress("UNUSED_PARAMETER")
    open fun setApiReference(ref: ApiTypeReference)
    {
        throw NotImplementedError("API Endpoint can not be changed in release builds")
    }

    protected fun createCertificatePinner(pinMap: Map<String, Array<String>>): CertificatePinner {
        // get CertificatePinner for any pinning
        return CertificatePinner.Builder().apply {
            pinMap.forEach {
                add(it.key, *(it.value))
            }
        }.build()
    }

    protected fun createTrustManager(useDefault: Boolean, vararg certificateFilenames: String): X509TrustManager {
        // get TrustManagerFactory for any pinning
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Failed loads are dropped here; with two filenames and one bad asset, the key store holds
        // a single entry.
        val certificates = certificateFilenames.mapNotNull(::loadCertificate)
        val keyStore: KeyStore? = if(certificates.isEmpty()) {
            // no keyStore means that the default is used
            if (!useDefault)
                throw Exception("Trusting nobody makes no sense!");
            null
        }
        else {
            // get KeyStore with a certificates
            KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                // Loading with null creates an empty key store, which must happen before entries
                // can be set.
                load(null, null)
                certificates.forEachIndexed{ i, certificate ->
                    setCertificateEntry("self_signed_cert_$i", certificate)
                }
            }
        }
        trustManagerFactory.init(keyStore)
        val trustManagers = trustManagerFactory.trustManagers
        // trustManagers[0] is cast below, so the factory must yield exactly one X509TrustManager.
        if (!(trustManagers != null
                        && trustManagers.size == 1
                        && trustManagers[0] is X509TrustManager)) {
            throw IllegalStateException("Unexpected default trust managers:"
                    + trustManagers.contentToString())
        }

        // The recursive call passes no filenames, so it ends in the null key store branch;
        // platform trust is tried first and the custom store second.
        return if (keyStore != null && useDefault) {
            combineTrustManagers(createTrustManager(true), trustManagers[0] as X509TrustManager)
        } else {
            trustManagers[0] as X509TrustManager
        }
    }

    protected fun combineTrustManagers(first: X509TrustManager, second: X509TrustManager): X509TrustManager {
        // A chain that first rejects is handed to second, and only second's exception reaches the
        // caller; accepted issuers are both lists joined.
        return object : X509TrustManager {
            override fun checkClientTrusted(
                certificates: Array<out X509Certificate>?,
                authType: String?
            ) {
                try {
                    first.checkClientTrusted(certificates, authType)
                } catch (e: Exception) {
                    second.checkClientTrusted(certificates, authType)
                }
            }

            override fun checkServerTrusted(
                certificates: Array<out X509Certificate>?,
                authType: String?
            ) {
                try {
                    first.checkServerTrusted(certificates, authType)
                } catch (e: Exception) {
                    second.checkServerTrusted(certificates, authType)
                }
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return first.acceptedIssuers + second.acceptedIssuers
            }

        }
    }

}
