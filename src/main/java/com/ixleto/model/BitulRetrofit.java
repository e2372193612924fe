package com.ixleto.model;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the WebService for uploads of several files: the same server and converter as
 * WebService.retrofit, with write and read timeouts that grow with the number of files.
 */
public class BitulRetrofit {

    private static final int SECONDS_PER_FILE = 30;

    public BitulRetrofit() {
    }

    /**
     * A count of 0 (a PDF alone) still gets the time of one file.
     */
    public WebService getWebService(int filesCount) {
        int seconds = SECONDS_PER_FILE * Math.max(filesCount, 1);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WebService.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(WebService.class);
    }
}
