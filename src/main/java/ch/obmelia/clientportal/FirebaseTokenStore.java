package ch.obmelia.clientportal;

/**
 * Holds the device token that the push messaging library delivered last.
 */
public final class FirebaseTokenStore {

    private static volatile String token;

    private FirebaseTokenStore() {
    }

    /**
     * @return the device token, or null while none has been delivered
     */
    public static String getToken() {
        return token;
    }

    static void setToken(String newToken) {
        token = newToken;
    }
}
