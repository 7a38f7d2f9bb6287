/*
 * Four strings set once by the constructor and exposed only through getters.
 * SessionManager.getUser fills them from preferences, so any field is null when its key was never
 * saved there.
 */
package com.alrania.trustmateapp.data.api;

/**
 * The signed-in user, as SessionManager stores it.
 */
public class UserProfile {

    private String name;
    private String mateId;
    private String sessionId;
    private String status;

    public UserProfile(String name, String mateId, String sessionId, String status) {
        this.name = name;
        this.mateId = mateId;
        this.sessionId = sessionId;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getMateId() {
        return mateId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStatus() {
        return status;
    }
}
