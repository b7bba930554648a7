package ingles.espanol;

/**
 * Implemented by the splash screen, which goes on to the main screen once its ads are done.
 */
public interface SplashCallback {
}
