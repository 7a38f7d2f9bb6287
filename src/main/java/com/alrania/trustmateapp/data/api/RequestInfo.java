/*
 * The two MateIds of a couple request, sender first, as ActionResponse carries them.
 */
package com.alrania.trustmateapp.data.api;

public class RequestInfo {

    private String senderId;
    private String receiverId;

    public String getSenderId() {
        return senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }
}
