/*
 * Runs the app as a user would: it starts at the splash screen and builds each activity of the
 * app's own package that the current screen starts. It stops once three seconds pass with no new
 * screen. It then prints the last screen's visible texts and saves that screen as a PNG. Native
 * graphics mode is what lets draw produce real pixels for the image.
 */
package ingles.espanol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the app's start (README). Starts the stub server, launches the launcher activity,
 * follows each screen of the app that it opens until the app settles, then prints the screen that
 * it ends on with its visible texts and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        startServer();
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Each newly started screen pushes this deadline 3 s further, so the loop ends only after
        // the app has been quiet for that long.
        long settled = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settled) {
            // Runs the work posted to the main thread so far; the 50 ms sleep between rounds lets
            // background threads and real-time timers progress.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextStartedActivity();
            // Intents for other packages, such as a browser page, and implicit intents with no
            // component are skipped, so only the app's own screens are followed.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settled = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("\nScreen: " + screen.getClass().getName() + texts);

        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")\n");
    }

    /**
     * Walks the view tree depth-first and appends each shown TextView's text, or its hint when the
     * text is empty. A view that is not shown is skipped along with its whole subtree.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.append("\n  ").append(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
