/*
 * Reply body of getCouple: an error flag plus the partner's CoupleDetail.
 */
package com.alrania.trustmateapp.data.api;

public class CoupleResponse {

    private boolean error;
    private CoupleDetail couple;

    public boolean getError() {
        return error;
    }

    public CoupleDetail getCouple() {
        return couple;
    }
}
