/*
 * Drives the app's screens in order under Robolectric. The test method resolves the package's
 * launch intent, builds and sets up the activity that intent names, and drains the main looper. It
 * then dumps the text of visible views and a PNG of the decor view, and follows the next intent
 * that activity started. The recursive text printer walks the view tree depth-first. main runs the
 * same test through JUnitCore outside Maven and turns its result into the process exit code.
 */
package com.galletor.traverous;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, under Robolectric: the launcher activity of the manifest, with the
 * application, then each screen that it opens in turn; prints each screen's visible text and saves a
 * screenshot of it under target/. Run: {@code mvn -B test -Dtest=StartApp} (or this class's main).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Failure traces go to stderr, and the process exits 0 only when every test passed, so a
     * calling script can check the status.
     */
    public static void main(String[] args) {
        // Must be set before run, because JUnitCore creates the Robolectric runner inside that
        // call and the runner reads the property then.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Follows at most five screens. The chain also stops when the package has no launch
        // intent, or when a screen started no activity and getNextStartedActivity returned null.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            // The intent must name an explicit component. A class that is not an Activity makes
            // asSubclass throw ClassCastException, which fails the test.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // the decor view is attached before it is measured or drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work posted to the main looper during resume, such as layout passes and
            // handlers, before the text and size are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== screen " + screen + ": " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
            View root = activity.getWindow().getDecorView();
            printText(root);
            // A decor view that has not been laid out has zero size, and Bitmap.createBitmap
            // rejects a zero width or height, so such a screen only gets its text printed.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The screen number is part of the name, so a screen class reached twice gets two
                // files.
                File file = new File("target/screen-" + screen + "-" + type.getSimpleName() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   screenshot: " + file);
            }
            // Consumes one recorded started intent; any further activities this screen started are
            // not followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Depth-first in child order, so the lines follow the layout tree, not the on-screen position.
     */
    private static void printText(View view) {
        // INVISIBLE and GONE both prune the whole subtree, so text under a hidden container is
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts extend TextView, so they are printed too; empty text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
