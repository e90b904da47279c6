package com.renlera.track;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renlera.server.StubServer;
import com.renlera.track.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the replacement server, launches the app at SplashActivity under Robolectric
 * (its host), follows each activity the app starts, prints its name and saves a screenshot of it
 * under target/screens/. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server isn't reset here; it serves whatever state it has.
        StubServer.start();
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.renlera.track", SplashActivity.class.getName());
        while (next != null) {
            // Each started intent must name its class, since the class is loaded from the
            // component.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            // 40 × 100 ms gives 4 s of looper time per screen. The 25 ms real sleeps give network
            // replies time to arrive.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(25);
            }
            System.out.println("Screen: " + cls.getName());
            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Named by simple class name, so a screen reached twice overwrites its earlier shot.
            try (FileOutputStream out = new FileOutputStream(new File(screens, cls.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Follows only the next activity started. The walk ends at a screen that starts none.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }
}
