/*
 * Inner data object of a status reply, holding the status text.
 */
package com.alrania.trustmateapp.data.api;

public class StatusData {

    private String status;

    public String getStatus() {
        return status;
    }
}
