package ch.obmelia.clientportal;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives the device token from the push messaging library and keeps it for the portal requests.
 */
public class ObmeliaMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        FirebaseTokenStore.setToken(token);
    }
}
