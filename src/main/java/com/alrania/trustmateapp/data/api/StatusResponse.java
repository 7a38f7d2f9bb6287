/*
 * Reply body of getStatus: an error flag and the StatusData carrying the status.
 */
package com.alrania.trustmateapp.data.api;

public class StatusResponse {

    private boolean error;
    private StatusData data;

    public boolean isError() {
        return error;
    }

    public StatusData getData() {
        return data;
    }
}
