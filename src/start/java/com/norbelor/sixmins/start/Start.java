// Starts the app under Robolectric, its Android host here: the server stand-in, then the real
// MyApplication and MainActivity; waits for the lessons, writes a PNG of the main screen and
// prints its path and the titles of the lessons on screen.
package com.norbelor.sixmins.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Robolectric provides the Android framework here. Native graphics mode makes draw() render real
 * pixels into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs the single test through JUnit outside a test runner and prints each failure's stack
     * trace. It exits with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The order matters: the server address, the network state and the service binders must be
        // in place before MainActivity's setup runs its create, start and resume cycle.
        AppHost.server();
        AppHost.network(true);
        AppHost.provideServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        // The lessons arrive asynchronously. The looper runs for up to ten seconds waiting for the
        // first row, and the test goes on even if none appears.
        AppHost.runUntil(() -> list.getChildCount() > 0);

        View screen = main.getWindow().getDecorView();
        // An exact 480×800 measure and layout gives the decor view the same size as the bitmap,
        // whatever the emulated display is.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/main.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png);
        // Only rows the ListView has actually created are printed, so the count depends on how
        // many fit in the 800-pixel-high layout.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Lesson: " + ((TextView) list.getChildAt(i).findViewById(R.id.lesson_title)).getText());
        }
    }
}
