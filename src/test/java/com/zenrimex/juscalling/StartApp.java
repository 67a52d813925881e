package com.zenrimex.juscalling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenrimex.juscalling.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): runs the app in its host, Robolectric, against the backend
 * stand-in. It launches the manifest's launcher activity, types the phone and password given as
 * -Dphone and -Dpassword into the login screen, presses log in and, for each screen reached,
 * prints the activity with its visible texts and saves a PNG of it under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    /**
     * Numbers the printed screens and their PNG names, starting at 1 for the launcher screen.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        // Launched with the same action and category as from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(MainActivity.class, launch).setup();
        show(controller.get());
        // Gives work the first screen posts with a delay of up to four seconds a chance to run.
        idleFor(4000);
        Intent next;
        // Ends when no activity starts within the waitForNext window.
        while ((next = waitForNext()) != null) {
            ActivityController<? extends Activity> previous = controller;
            controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).setup();
            // Only a screen that finished itself is torn down; otherwise it stays created, as in a
            // back stack.
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            }
            Activity activity = controller.get();
            show(activity);
            if (activity instanceof LoginActivity) {
                System.out.println("== pressing log in");
                pressLogIn((LoginActivity) activity, System.getProperty("phone", PHONE),
                        System.getProperty("password", PASSWORD));
            }
        }
        // A failure that only shows a toast starts no activity and ends the loop without output,
        // so the latest toast is printed.
        String toast = latestToast();
        if (toast != null) {
            System.out.println("== last message: " + toast);
        }
    }

    /** The next started activity within a few seconds of work arriving, or null when none comes. */
    private static Intent waitForNext() throws InterruptedException {
        // 300 rounds of a 10 ms sleep give about three seconds, plus idle time.
        for (int i = 0; i < 300; i++) {
            idle();
            Intent intent = nextStarted();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++screen) + ": " + activity.getClass().getName());
        for (String text : visibleTexts(root)) {
            System.out.println("   " + text);
        }
        // Bitmap.createBitmap rejects a width or height of zero, which an unlaid-out view can
        // have, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + "-"
                + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on first use. The result is ignored because mkdirs returns false
        // when the folder already exists.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
