/*
 * Picks launch or signIn depending on whether start.account is set. It then draws the reached
 * screen's decor view into a bitmap and, if a dialog is showing, dims that bitmap and draws the
 * dialog centred over it. The result is saved as a PNG, and the screen's class and file path are
 * printed.
 */
package com.veltarex.scrm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its launcher under Robolectric against the
 * stand-in store server, prints the screen it reaches and writes target/screen.png. With
 * -Dstart.account and -Dstart.password it signs in first. Left out of the normal test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String account = System.getProperty("start.account", "");
        Activity screen = account.isEmpty() ? launch()
                : signIn(account, System.getProperty("start.password", ""));
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // 0x99000000 is a translucent black that darkens the screen under the dialog. The
            // translation centres the dialog by half the size difference: a 1080-wide root and a
            // 900-wide dialog give an x offset of 90.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName() + " -> " + png.getAbsolutePath());
    }
}
