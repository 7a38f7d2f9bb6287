/*
 * Declares the couple API as a Retrofit interface; each method returns an unexecuted Call, so the
 * caller decides whether to execute or enqueue it. The GET endpoints pass ids as query parameters.
 * The form-encoded POSTs send sender_id before receiver_id, so accept and reject name the user who
 * first sent the request, not the user acting on it. Every action answers with an ActionResponse,
 * whose error flag reports failure.
 */
package com.alrania.trustmateapp.data.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The couple API. Users are named by MateId, or by session id where a caller has only that.
 */
public interface ApiService {

    @GET("status")
    Call<StatusResponse> getStatus(@Query("session_id") String sessionId);

    /**
     * The partner of the user named by session id or MateId.
     */
    @GET("couple")
    Call<CoupleResponse> getCouple(@Query("id") String id);

    @FormUrlEncoded
    @POST("request/send")
    Call<ActionResponse> sendRequest(@Field("sender_id") String senderId, @Field("receiver_id") String receiverId);

    @FormUrlEncoded
    @POST("request/cancel")
    Call<ActionResponse> cancelRequest(@Field("sender_id") String senderId, @Field("receiver_id") String receiverId);

    @GET("request/check")
    Call<ActionResponse> checkRequest(@Query("mate_id") String mateId);

    @FormUrlEncoded
    @POST("request/accept")
    Call<ActionResponse> acceptRequest(@Field("sender_id") String senderId, @Field("receiver_id") String receiverId);

    @FormUrlEncoded
    @POST("request/reject")
    Call<ActionResponse> rejectRequest(@Field("sender_id") String senderId, @Field("receiver_id") String receiverId);

    /**
     * ids holds both MateIds, comma separated.
     */
    @FormUrlEncoded
    @POST("couple/break")
    Call<ActionResponse> breakCouple(@Field("ids") String ids);
}
