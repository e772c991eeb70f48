package com.pritaren.stressdetective.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Hands out the HTTP client for the app's requests.
 */
public class MySSLSocketFactory {

    /**
     * A new client for each call, for http and https alike; https certificates are checked as the
     * platform checks them.
     */
    public static HttpClient getNewHttpClient() {
        // Nothing is shared between calls; each client has its own connections and cookies.
        return new DefaultHttpClient();
    }
}
