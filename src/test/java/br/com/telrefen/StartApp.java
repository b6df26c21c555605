/*
 * Runs the app once from its launcher intent and records every screen it reaches. Port 0 lets the
 * server pick a free port, and its URL reaches the app through the telrefen.server property before
 * any activity is built. Each turn builds the intended activity, idles until it starts another,
 * then prints the texts and saves the picture, passing the new intent on to the next turn.
 */
package br.com.telrefen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn test -Pstart, kept out of the plain test run): starts the server stand-in
 * with its sample data, launches the manifest's launcher activity on an empty device as Android
 * does, lets its timers and replies run, follows each activity it starts, and prints each
 * screen's visible texts and writes its picture to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0, "stubs/server/sample-data.json");
        System.setProperty("telrefen.server", server.url());
        File dir = new File("target/screens");
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops at 10 screens so that a cycle between activities cannot run forever, and earlier
        // when a screen starts nothing.
        for (int n = 1; intent != null && n <= 10; n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Cleared so that the wait below runs until a new start appears.
            intent = null;
            // Up to 60 rounds of 50 ms looper time, about 3 s in all, and 10 ms of real sleep per
            // round so that background replies on other threads can post the next start.
            for (int i = 0; i < 60 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                intent = shadowOf(app).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + n + " " + screen.getSimpleName());
            printTexts(root);
            // Drawing the decor view into a bitmap relies on the class's native graphics mode.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + screen.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        server.stop();
    }

    /**
     * Depth first over the view tree; buttons and edit fields are TextViews too, so their shown
     * text also prints.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
