/*
 * Builds a TLS socket factory whose only trust manager is the first X509TrustManager from the
 * platform's default TrustManagerFactory. That same manager is exposed, so an HTTP client can be
 * given a matching factory and trust manager pair. Every socket method delegates straight to the
 * factory from the SSLContext, so certificates are checked against the system trust store. The
 * constructor throws if no X509 manager is found or the TLS context cannot be created.
 */
package com.norbenix.unih5link.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory over the platform's default trust manager, which OkHttp is also handed.
 */
public class SSLSocketFactoryImp extends SSLSocketFactory {
    private final SSLSocketFactory factory;
    private final X509TrustManager trustManager;

    public SSLSocketFactoryImp() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default CA certificates.
        tmf.init((KeyStore) null);
        X509TrustManager platform = null;
        // The first X509 manager wins; any further managers are ignored.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                platform = (X509TrustManager) tm;
                break;
            }
        }
        if (platform == null) {
            throw new IllegalStateException("no X509TrustManager");
        }
        trustManager = platform;
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is presented, and a null SecureRandom lets
        // the provider use its default source.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        factory = sslContext.getSocketFactory();
    }

    /**
     * Returns the exact instance the context was initialized with, so a client that needs both the
     * factory and the trust manager gets a consistent pair.
     */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
}
