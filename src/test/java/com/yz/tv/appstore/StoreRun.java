/*
 * Renders the home screen on a 1280 by 720 landscape mdpi configuration with native graphics, so
 * drawing the decor view gives real pixels. run lets the looper and the server threads work for a
 * while, refocuses the tiles, prints the visible text tree with print, and then writes the
 * snapshot.
 */
package com.yz.tv.appstore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yz.tv.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the store server replacement and the store's launcher
 * activity under Robolectric, prints what the home screen shows and saves it as target/home.png.
 * Not a test: surefire runs it only when named with -Dtest=StoreRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StoreRun {

    /**
     * Walks the tree depth first; an invisible view hides its whole subtree, and only text views
     * with some text are printed, each level indented two spaces further.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void run() throws Exception {
        StoreServer server = StoreTestSupport.startServer();
        System.out.println("store server: " + server.getApiUrl());
        StoreTestSupport.launch();
        Activity home = StoreTestSupport.openStarted();
        // Twenty rounds give the looper 2 s of its clock and the server threads about 1 s of real
        // time to deliver images.
        for (int i = 0; i < 20; i++) { // the tile images arrive from the server
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // A TV is never in touch mode, so the focus that onCreate asks for holds there; Robolectric
        // answers touch mode until the window is up, so it is asked again here.
        home.findViewById(R.id.content_view).requestFocus();
        // Lets the focus change and its redraw settle before focus and text are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + home.getClass().getSimpleName() + ", focus on "
                + home.getWindow().getDecorView().findFocus());
        View decor = home.getWindow().getDecorView();
        print(decor, "  ");
        // Sized to the decor as laid out; at mdpi one dp is one pixel.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The path is relative to the working directory, so target must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/home.png");
        server.stop();
    }
}
