/*
 * Reply body shared by the request and break actions and by checkRequest: an error flag, a message
 * and a RequestInfo.
 */
package com.alrania.trustmateapp.data.api;

public class ActionResponse {

    private boolean error;
    private String message;
    private RequestInfo request;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public RequestInfo getRequest() {
        return request;
    }
}
