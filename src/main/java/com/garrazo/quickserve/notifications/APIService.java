package com.garrazo.quickserve.notifications;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The messaging service's legacy HTTP send endpoint.
 */
public interface APIService {
    @Headers({"Content-Type:application/json"})
    @POST("fcm/send")
    Call<Response> sendNotification(@Body Sender body);
}
