package ingles.espanol;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep that really sleeps, as on a device: StringFetcher polls for Volley's answer
 * with it, and Robolectric's own only moves its clock on.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowRealSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
