package com.garrazo.quickserve.notifications;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the send endpoint. The system property "quickserve.fcm.url", when
 * set, replaces the given base URL (the tests point it at a local send service).
 */
public class Client {
    public static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("quickserve.fcm.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
