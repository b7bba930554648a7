package push;

/**
 * Outcome of sending the push token to the push server.
 */
public interface RegistrationCallback {
    void onSuccess(String status);

    void onError(String error);
}
