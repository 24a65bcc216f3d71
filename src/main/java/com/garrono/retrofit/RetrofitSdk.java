/*
 * Holds process-wide settings that APIClient reads: the base URL, a timeout in minutes and a
 * header map applied to each request. The instance is created lazily under a lock.
 */
package com.garrono.retrofit;

import java.util.Map;

public class RetrofitSdk {
    private static volatile RetrofitSdk retrofitSdk;
    private static final Object lock = new Object();
    private String BaseUrl;
    private Map<String,String> header;
    private long Timeout;

    public static RetrofitSdk getInstance() {
        if (retrofitSdk == null) {
            synchronized (lock) {
                if (retrofitSdk == null) {
                    retrofitSdk = new RetrofitSdk();
                }
            }
        }
        return retrofitSdk;
    }

    /**
     * URL and timeout are set together; the timeout only affects APIClient instances created
     * afterwards.
     */
    public void setBaseUrl(String url,long Timeout) {
        BaseUrl = url;
        this.Timeout = Timeout;
    }

    public String getBaseUrl() {
        return BaseUrl;
    }
    public long getTimeout() {
        return Timeout;
    }

    /**
     * Stores the caller's map by reference, so later edits to it reach subsequent requests.
     */
    public void setHeader(Map<String, String> header) {
        this.header = header;
    }
    public Map getHeader() {
        return header;
    }
}
