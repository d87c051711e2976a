/*
 * Builds three separately tuned OkHttp clients once, when the shared ApiManager is first
 * requested, and hands them out through getters: a general client, a download client and an
 * event-report client. Each client is made by its own builder, so each has its own dispatcher and
 * connection pool, and the limits set on one never affect the others. All three share the same
 * setup steps: optional proxy bypass, optional logging, timeouts, an attempted custom socket
 * factory with the platform hostname check, and HTTP/1.1 only. They differ only in log tag and
 * level, timeouts, pool size and dispatcher limits.
 */
package com.norbenix.unih5link.http;

import com.norbenix.unih5link.utils.LogUtil;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiManager {
    private OkHttpClient okHttpClient;
    private OkHttpClient downloadClient;
    private OkHttpClient eventClient;
    /**
     * Read only inside the create methods, which run from the constructor, so the value at
     * construction time decides the proxy setup of all three clients for the life of the process.
     */
    private boolean isSkipProxy = false;
    /**
     * The enum constant is created by JVM class initialisation on first access, which makes
     * building the single ApiManager lazy and thread-safe without explicit locking.
     */
    private enum Singleton {
        INSTANCE;
        ApiManager instance;

        Singleton() {
            instance = new ApiManager();
        }

        private ApiManager getInstance() {
            return instance;
        }
    }

    public static ApiManager getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    private ApiManager(){
        init();
    }

    /**
     * Each create method only assigns its own field, so the order of these three calls does not
     * change the result.
     */
    private void init() {
        createOkHttpClient();
        createDownloadClient();
        createUserEventHttpClient();
    }

    public OkHttpClient getHttpClient(){
        return okHttpClient;
    }

    public OkHttpClient getEventClient(){
        return eventClient;
    }

    public OkHttpClient getDownloadClient(){
        return downloadClient;
    }

    private void createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // When true, both the selector and the fixed proxy resolve to NO_PROXY, so requests
        // connect directly even if a system proxy is configured.
        if (isSkipProxy) {
            builder.proxySelector(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            })
            .proxy(Proxy.NO_PROXY);
        }

        if (LogUtil.isLogOpen()) {
            // add interceptor
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    LogUtil.i("HttpUtils " + message);
                }
            });
            // BODY logs full request and response bodies, which buffers them in memory; it is only
            // added when LogUtil reports logging is on.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        //设置超时，连接失败时重试
        builder.readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        SSLSocketFactoryImp sslFactory = null;
        // Any exception from the key store steps or from constructing SSLSocketFactoryImp leaves
        // sslFactory null, and the builder then keeps OkHttp's default TLS setup.
        try {
            KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            localTrustStore.load(null, null);
            sslFactory = new SSLSocketFactoryImp();
        } catch (Exception exception) {
            // fall back to the builder's default socket factory
        }
        if (sslFactory != null) {
            builder.sslSocketFactory(sslFactory, sslFactory.getTrustManager())
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Delegates to the platform's default HTTPS hostname verifier, so a
                            // certificate must still match the requested host.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });
        }
        // OkHttp accepts a protocol list holding only HTTP_1_1; this turns off HTTP/2 negotiation,
        // so concurrent requests to one host each need their own connection.
        List<Protocol> protocol = Collections.singletonList(Protocol.HTTP_1_1);
        builder.protocols(protocol);
        // Keeps up to 12 idle connections, each closed after 30 seconds unused; busy connections
        // are not counted against this limit.
        builder.connectionPool(new ConnectionPool(12, 30, TimeUnit.SECONDS));
        okHttpClient = builder.build();
        // Dispatcher limits apply to calls queued with enqueue; for example, 40 queued calls to
        // one host start 32 at once and hold 8 until a slot frees. Synchronous execute calls are
        // not throttled here.
        okHttpClient.dispatcher().setMaxRequests(64);//设置全局最大请求数量
        okHttpClient.dispatcher().setMaxRequestsPerHost(32);//设置同一主机请求数量
    }

    /**
     * Same steps as the general client, but with a smaller pool and tighter dispatcher limits, and
     * logs tagged event_report.
     */
    private void createUserEventHttpClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (isSkipProxy) {
            builder.proxySelector(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            })
            .proxy(Proxy.NO_PROXY);
        }

        if (LogUtil.isLogOpen()) {
            // add interceptor
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    LogUtil.i("event_report " + message);
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }

        //设置超时，连接失败时重试
        builder.readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        SSLSocketFactoryImp sslFactory = null;
        try {
            KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            localTrustStore.load(null, null);
            sslFactory = new SSLSocketFactoryImp();
        } catch (Exception exception) {
            // fall back to the builder's default socket factory
        }
        if (sslFactory != null) {
            builder.sslSocketFactory(sslFactory, sslFactory.getTrustManager())
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });
        }
        List<Protocol> protocol = Collections.singletonList(Protocol.HTTP_1_1);
        builder.protocols(protocol);
        // At most 6 idle connections kept for 30 seconds, matching the 6-per-host request limit
        // set below.
        builder.connectionPool(new ConnectionPool(6, 30, TimeUnit.SECONDS));
        eventClient = builder.build();
        // With 24 overall and 6 per host, a burst of 10 queued reports to one server runs 6 and
        // holds 4.
        eventClient.dispatcher().setMaxRequests(24);//设置全局最大请求数量
        eventClient.dispatcher().setMaxRequestsPerHost(6);//设置同一主机请求数量
    }

    /**
     * Download client: longer read and write timeouts of 60 seconds allow slow transfers of large
     * bodies, while connecting still gives up after 30 seconds.
     */
    private void createDownloadClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (isSkipProxy) {
            builder.proxySelector(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            })
            .proxy(Proxy.NO_PROXY);
        }

        if (LogUtil.isLogOpen()) {
            // add interceptor
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    LogUtil.i("HttpUtils " + message);
                }
            });
            // HEADERS level logs headers only, so downloaded file bodies are not buffered into the
            // log.
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            builder.addInterceptor(logging);
        }
        //设置超时，连接失败时重试
        builder.readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        SSLSocketFactoryImp sslFactory = null;
        try {
            KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            localTrustStore.load(null, null);
            sslFactory = new SSLSocketFactoryImp();
        } catch (Exception exception) {
            // fall back to the builder's default socket factory
        }
        if (sslFactory != null) {
            builder.sslSocketFactory(sslFactory, sslFactory.getTrustManager())
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });
        }
        List<Protocol> protocol = Collections.singletonList(Protocol.HTTP_1_1);
        builder.protocols(protocol);
        // Only 2 idle connections, dropped after 5 seconds unused, so download sockets are
        // released soon after transfers end.
        builder.connectionPool(new ConnectionPool(2, 5, TimeUnit.SECONDS));
        downloadClient = builder.build();
        // Up to 12 queued downloads run at once overall, with at most 6 of them against the same
        // host.
        downloadClient.dispatcher().setMaxRequests(12);//设置全局最大请求数量
        downloadClient.dispatcher().setMaxRequestsPerHost(6);//设置同一主机请求数量
    }
}
