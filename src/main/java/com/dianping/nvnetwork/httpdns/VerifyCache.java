/*
 * Hands out TLS sockets for a host at a given address and port, keeping up to three handshaken
 * sockets per host name. getSslSocket finds or creates the host's SslModel, and its pick method
 * builds new sockets through createSslSocket until the pool holds three, then rotates through them
 * with a counter, replacing any socket that is disconnected or shut down. createSslSocket allows
 * only non-SSL protocols, sets the SNI host name, then handshakes and checks the host name before
 * returning. The single shared instance builds its socket factory once, with a session cache when
 * a context is available.
 */
package com.dianping.nvnetwork.httpdns;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.Build;
import android.util.Log;

import dianping.com.nvlinker.NVLinker;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class VerifyCache {

    //存放 当前host 对应的SslSocket池
    public ConcurrentHashMap<String, SslModel> sslModelCache = new ConcurrentHashMap<>();

    private SSLSessionCache sslSessionCache;
    private SSLCertificateSocketFactory sslSocketFactory;

    private static volatile VerifyCache ins;

    /**
     * Double-checked locking on a volatile field, so other threads only ever see a fully
     * constructed instance.
     */
    public static VerifyCache instance() {
        //单例
        if (ins == null) {
            synchronized (VerifyCache.class) {
                if (ins == null) {
                    ins = new VerifyCache();
                }
            }
        }
        return ins;
    }

    private VerifyCache() {
        Context context = NVLinker.getContext();
        if (context != null) {
            sslSessionCache = new SSLSessionCache(context);
            // A handshake timeout of 0 means no timeout, and the session cache lets later
            // handshakes resume earlier sessions.
            sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0, sslSessionCache);
        } else {
            sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        }
    }

    /**
     * The pool is keyed by host name alone; port and address are only used when a new socket has
     * to be created.
     */
    public SSLSocket getSslSocket(int port, String peerHost, InetAddress address) throws IOException {
        SslModel model = sslModelCache.get(peerHost);
        if (model == null) {
            model = new SslModel();
            sslModelCache.put(peerHost, model);
        }
        return model.pick(port, peerHost, address);
    }

    /**
     * Protocols and SNI must be set before verifyHostname starts the handshake, because neither
     * can change once it has run.
     */
    SSLSocket createSslSocket(int port, String peerHost, InetAddress address) throws IOException {
        final SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);
        //打开对所有TLS版本的支持
        ssl.setEnabledProtocols(tlsProtocols(ssl.getSupportedProtocols()));
        //SNI support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.d("NVDNS","Setting SNI hostname");
            sslSocketFactory.setHostname(ssl, peerHost);
        } else {
            //SNI not documented pre 4.2. We'll try with reflection for best-effort SNI support
            Log.w("NVDNS","No documented SNI support on Android <4.2, trying with reflection");
            try {
                Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                setHostnameMethod.invoke(ssl, peerHost);
            } catch (Exception e) {
                Log.w("NVDNS","SNI not useable");
            }
        }
        verifyHostname(ssl, peerHost);
        return ssl;
    }

    /**
     * Keeps every name not starting with "SSL": for example {"SSLv3", "TLSv1", "TLSv1.2"} gives
     * {"TLSv1", "TLSv1.2"}, and a list of only SSL names gives an empty array.
     */
    private static String[] tlsProtocols(String[] protocols) {
        List<String> list = new ArrayList<>();
        for (String p : protocols) {
            if (!p.startsWith("SSL")) {
                list.add(p);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * A failed handshake throws IOException from startHandshake; a missing session or a
     * certificate that does not match peerHost closes the socket and throws
     * SSLPeerUnverifiedException.
     */
    private void verifyHostname(SSLSocket ssl, String peerHost) throws IOException {
        ssl.startHandshake();
        SSLSession session = ssl.getSession();
        if (session == null || !HttpsURLConnection.getDefaultHostnameVerifier().verify(peerHost, session)) {
            try {
                ssl.close();
            } catch (IOException ignored) {
            }
            throw new SSLPeerUnverifiedException("Hostname " + peerHost + " not verified");
        }
    }

    /**
     * 握手后产生的SSLSocket池
     * todo 只对固定数量个SSLSocket进行缓存
     */
    private class SslModel {

        public CopyOnWriteArrayList<SSLSocket> pool;

        //轮询池中socket的计数器
        AtomicInteger tricky;

        public SslModel() {
            //todo 是否应该窄化成 ConcurrentLinkedQueue
            pool = new CopyOnWriteArrayList<>();
            tricky = new AtomicInteger(0);
        }

        public SSLSocket pick(int port, String peerHost, InetAddress address) throws IOException {
            // The size check below 3 also covers the empty pool, so the first three calls each
            // create, store and return a new socket.
            if (pool.size() == 0 || pool.size() < 3) {//todo 魔数3
                SSLSocket ssl = createSslSocket(port, peerHost, address);
                pool.add(ssl);
                Log.d("NVDNS","miss cache " + address);
                return ssl;
            } else {
                int number = tricky.getAndIncrement();
                // Counter values 0, 1, 2, 3 pick indices 0, 1, 2, 0; a replaced socket is appended
                // at the end, so the other sockets move down one index.
                int mod = number % 3;//todo 黑科技有bug
                SSLSocket ssl = pool.get(mod);
                if (!ssl.isConnected() || ssl.isInputShutdown() || ssl.isOutputShutdown()) {
                    pool.remove(ssl);
                    ssl = createSslSocket(port, peerHost, address);
                    pool.add(ssl);
                }
                Log.d("NVDNS","hit cache " + address);
                return ssl;
            }
        }
    }

}
