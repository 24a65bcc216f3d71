/*
 * Builds Retrofit service proxies for APIService that share one OkHttp client and one Gson
 * instance with custom Date and item adapters. Each request passes through a network interceptor
 * that overlays the header map held by RetrofitSdk and wraps the response body so download
 * progress reaches an optional ProgressListener. Field initializers read the timeout from
 * RetrofitSdk when an instance is created, so RetrofitSdk must be configured before the first
 * APIClient is built.
 */
package com.garrono.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile APIClient apiClient;
    private static final Object lock = new Object();
    /**
     * Null unless the listener constructor is used; progress callbacks are then dropped.
     */
    private ProgressListener listener;
    private APIService apiService;

    public static APIClient getInstance() {
        if (apiClient == null) {
            synchronized (lock) {
                if (apiClient == null) {
                    apiClient = new APIClient();
                }
            }
        }
        return apiClient;
    }

    public APIClient() {
    }


    Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializerUtils())
            .registerTypeAdapter(Date.class, new DateSerializerUtils())
            .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
            .enableComplexMapKeySerialization()
            .setDateFormat(DateFormat.LONG)
            .create();


    public APIClient(ProgressListener listener) {
        this.listener = listener;
    }

    Interceptor mTokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request requestOrigin = chain.request();
            // Starts from the request's own headers, so headers the caller set survive unless the
            // map overrides them.
            Headers.Builder headerBuild = requestOrigin.headers().newBuilder();

            // Read on every request, so header changes made through RetrofitSdk apply to later
            // calls without rebuilding the client.
            Map<String, String> header = RetrofitSdk.getInstance().getHeader();
            if (header!=null){
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    // set replaces any header of the same name instead of adding a second value.
                    headerBuild.set(entry.getKey(), entry.getValue());
                }
            }

            Headers headers = headerBuild.build();
            Request request = requestOrigin.newBuilder().headers(headers).build();

            Response response = chain.proceed(request);

            // The body is wrapped after proceed, so progress is reported as the caller reads the
            // body, not when headers arrive.
            return response.newBuilder().body(
                    new ProgressResponseBody(response.body(), new ProgressListener() {
                        @Override
                        public void onProgress(long progress, long total, boolean done) {
                            if (listener != null) {
                                listener.onProgress(progress, total, done);
                            }
                        }
                    })).build();

        }
    };



    OkHttpClient client = new OkHttpClient.Builder()
            .retryOnConnectionFailure(true)//错误重连
            .connectTimeout( RetrofitSdk.getInstance().getTimeout(), TimeUnit.MINUTES)
            .writeTimeout(RetrofitSdk.getInstance().getTimeout(), TimeUnit.MINUTES)
            .readTimeout(RetrofitSdk.getInstance().getTimeout(), TimeUnit.MINUTES)
            .addNetworkInterceptor(mTokenInterceptor)
            .build();



    public APIService getAPIService() {

        // A new Retrofit is built on every call, so a base URL changed in RetrofitSdk is picked
        // up; Retrofit rejects a null URL or one whose path lacks a trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitSdk.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        apiService = retrofit.create(APIService.class);
        return apiService;
    }

    /**
     * Same as the no-argument form but targets newUrl; it still shares the client, headers and
     * listener.
     */
    public APIService getAPIService(String newUrl) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(newUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        apiService = retrofit.create(APIService.class);
        return apiService;
    }


}
