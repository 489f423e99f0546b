/*
 * Retrofit interface for one push-registration path. POST saves a device token, DELETE removes it
 * and PUT swaps an old token for a new one, each with a JSON body.
 */
package com.brarotro.webrtc.sdk.impl.fcm;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface PushRegistrationAPI {

    @Headers("Content-Type: application/json")
    @POST("push/registration")
    Call<SavePushRegistrationResponse> save(@Body SavePushRegistrationRequest request, @Header("Authorization") String authorization);

    @HTTP(method = "DELETE", path = "push/registration", hasBody = true)
    @Headers("Content-Type: application/json")
    Call<DeletePushRegistrationResponse> unregister(@Body DeletePushRegistrationRequest request, @Header("Authorization") String authorization);

    @Headers("Content-Type: application/json")
    @PUT("push/registration")
    Call<UpdatePushRegistrationResponse> update(@Body UpdatePushRegistrationRequest request);
}
