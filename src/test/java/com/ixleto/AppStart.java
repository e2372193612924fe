/*
 * Launches HomeActivity against the local server and waits until its company list has rows and a
 * few more looper turns have passed. It then draws the window's decor view into an ARGB bitmap,
 * writes it as PNG and checks that the file is not empty.
 */
package com.ixleto;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixleto.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (README): the stand-in server, then the launcher under
 * Robolectric, whose first screen is saved as target/home.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Has to come before the activity is built, because the app reads its base address only
        // once.
        TestSupport.server();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView companies = (RecyclerView) activity.findViewById(R.id.recycler);
        TestSupport.waitFor("the companies", () -> companies.getAdapter().getItemCount() > 0);
        // Each check adds one, and waitFor idles the looper 100 ms between checks. The 21st check
        // succeeds after 20 idles, giving views about two seconds of looper time to lay out and
        // load images.
        TestSupport.waitFor("a few frames", new java.util.function.BooleanSupplier() {
            int frames;

            @Override
            public boolean getAsBoolean() {
                return ++frames > 20;
            }
        });
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view. An unmeasured view would have width 0, and
        // createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // The path is relative to the working directory, and target must already exist or opening
        // the stream fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
        System.out.println("First screen saved as " + png.getAbsolutePath());
    }
}
