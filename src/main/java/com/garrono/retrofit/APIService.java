package com.garrono.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Generic endpoints; each URL is relative to the base URL of the service.
 */
public interface APIService {

    @GET
    Call<Map<String, Object>> get(@Url String url);

    @POST
    Call<Map<String, Object>> post(@Url String url, @Body Map<String, Object> body);

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
