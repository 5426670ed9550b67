package com.jalrevex.elviajero2014;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the app on its host, Robolectric: launches LibraryActivity through the manifest's
 * application, lets the work settle, prints the screen's texts and saves target/library.png. Not
 * part of the test run; the README's start command runs it with the stub server up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryLauncher {

    @Test
    public void start() throws Exception {
        // Log output goes to the console along with the printed texts.
        ShadowLog.stream = System.out;
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        BackgroundExecutor executor = TestSupport.field(activity._libraryViewModel, "_executor");
        // Background work must finish before the screen is read or drawn.
        TestSupport.settle(executor);

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        TestSupport.collectTexts(root, texts);
        System.out.println("Library screen: " + texts);

        // NATIVE graphics mode is what makes draw produce real pixels here.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is missing.
        File file = new File("target/library.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
