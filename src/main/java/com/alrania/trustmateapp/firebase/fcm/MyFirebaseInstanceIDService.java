/*
 * Fetches the current instance ID token each time the platform reports a token refresh and passes
 * it to sendTokenToServer.
 */
package com.alrania.trustmateapp.firebase.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(final String token)
    {
    }
}
