/*
 * Owns the single AppServer the tests use and routes the JVM's plain HTTP through it. It does this
 * by pointing the proxy properties at the server's local port. Every method is synchronized on the
 * class, so concurrent starts and stops see one server.
 */
package com.my.true8;

import com.my.true8.server.AppServer;

/**
 * Starts the app server's stand-in (stubs/server) and points the JVM's HTTP proxy at it, so the
 * app's URLs reach it as written. Shared by the tests and the start runner; the test application
 * (coom.TestBaseApplication) calls it before the app starts and stops it after each test.
 */
public final class TestBackend {

    private static AppServer server;

    private TestBackend() {
    }

    /** Starts the server unless it runs already; sets http.proxyHost / http.proxyPort. */
    public static synchronized AppServer start() {
        // A repeated start returns the running server instead of opening a second port.
        if (server == null) {
            server = AppServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Stops the server; its state goes with it. The proxy setting stays, so late requests fail fast. */
    public static synchronized void stop() {
        // A second stop does nothing. server() returns null from here until the next start.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The running server, or null. */
    public static synchronized AppServer server() {
        return server;
    }
}
