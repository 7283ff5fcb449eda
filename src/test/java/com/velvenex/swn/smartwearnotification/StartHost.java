/*
 * Drives the app under Robolectric from one launcher activity and keeps pumping the main looper,
 * starting in turn every service and activity the app asked for. The most recent started activity
 * that did not finish itself becomes the screen that is reported. When the rounds are over, the
 * visible texts of that activity's view tree are printed and its decor view is drawn to a PNG.
 * phone and watch differ only in launcher class, output name and, for watch, the resource
 * qualifier.
 */
package com.velvenex.swn.smartwearnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test: runs the app in Robolectric as the phone
 * (-Dtest=StartHost#phone) or the watch (-Dtest=StartHost#watch), follows the activities and
 * services it starts, then prints the screen's texts and writes target/screen-SIDE.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void phone() throws Exception {
        run(StartActivity.class, "phone");
    }

    @Test
    @Config(qualifiers = "watch")
    public void watch() throws Exception {
        run(WearActivity.class, "watch");
    }

    private void run(Class<? extends Activity> launcher, String side) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // At most 10 rounds of 5 simulated seconds each, so up to 50 s of app time. Anything first
        // started after the last round is never followed.
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent intent;
            // Services are drained before activities in each round. Each one is built fresh from
            // its intent and gets flags 0 and the round number as its start id.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Only intents that name a component can be followed. asSubclass throws if the
                // named class is not a Service.
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, step);
                System.out.println("service started: " + cls.getSimpleName());
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity started = Robolectric.buildActivity(cls, intent).setup().get();
                // An activity that finishes during its own setup, such as a pass-through launcher,
                // does not replace the one on screen.
                activity = started.isFinishing() ? activity : started;
            }
        }
        // A last idle lets work posted by the final round run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("activity shown: " + activity.getClass().getSimpleName());
        printTexts(root);
        // createBitmap rejects a zero size, so a decor view that was never laid out still yields a
        // 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + side + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written: target/screen-" + side + ".png");
    }

    private void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print as well. Empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
