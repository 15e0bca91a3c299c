/*
 * Builds sockets from a fresh TLS SSLContext and passes each one through a helper that rewrites
 * its enabled protocol list before returning it. Cipher suite queries go straight to the wrapped
 * factory. All five createSocket overloads delegate the same way, so the protocol rule holds
 * whichever one a caller uses.
 */
package com.elvafen.remotecontrol.api.services

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class TLSOnlySocketFactory(trustManager: X509TrustManager?) : SSLSocketFactory() {

    private val internalSocketFactory: SSLSocketFactory

    init {
        val sslContext = SSLContext.getInstance("TLS")
        // A null trust manager passes null, so the context falls back to the default trust
        // managers; key managers and randomness are defaults too.
        sslContext.init(null, if (trustManager == null) null else arrayOf(trustManager), null)
        internalSocketFactory = sslContext.socketFactory
    }

    // Keeps only the TLS protocols of the created socket and makes sure TLSv1.1 and TLSv1.2 are enabled.
    private fun enableTLSOnSocket(block: (SSLSocketFactory) -> Socket): Socket? =
        block(internalSocketFactory).apply {
            // Sockets that are not SSLSocket come back unchanged.
            if (this is SSLSocket) {
                val eligibleProtocols = mutableListOf<String>()
                for (protocol: String in enabledProtocols) {
                    // The match is a case-insensitive substring test, so
                    // ["SSLv3","TLSv1","TLSv1.2"] becomes ["TLSv1","TLSv1.2"], and then
                    // ["TLSv1","TLSv1.2","TLSv1.1"] after the checks below.
                    if (protocol.uppercase().contains("TLS")) {
                        eligibleProtocols.add(protocol)
                    }
                }
                if (!eligibleProtocols.contains("TLSv1.1")) {
                    eligibleProtocols.add("TLSv1.1")
                }
                if (!eligibleProtocols.contains("TLSv1.2")) {
                    eligibleProtocols.add("TLSv1.2")
                }
                // If the socket does not support an added protocol, this setter throws
                // IllegalArgumentException.
                enabledProtocols = eligibleProtocols.toTypedArray()
            }
        }

    override fun createSocket() = enableTLSOnSocket { it.createSocket() }

    override fun getDefaultCipherSuites(): Array<String> = internalSocketFactory.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = internalSocketFactory.supportedCipherSuites

    /**
     * Layers TLS over an already connected socket.
     */
    override fun createSocket(socket: Socket?, host: String?, port: Int, autoClose: Boolean) =
        enableTLSOnSocket {
            it.createSocket(socket, host, port, autoClose)
        }

    override fun createSocket(host: String?, port: Int) =
        enableTLSOnSocket {
            it.createSocket(host, port)
        }

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int) =
        enableTLSOnSocket {
            it.createSocket(host, port, localHost, localPort)
        }

    override fun createSocket(host: InetAddress?, port: Int) =
        enableTLSOnSocket {
            it.createSocket(host, port)
        }


    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int) =
        enableTLSOnSocket {
            it.createSocket(address, port, localAddress, localPort)
        }
}
