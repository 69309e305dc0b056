/*
 * Reads system properties into stored preferences and intent extras, using ScreensTest's helpers,
 * before the activity is built, because the screens read both while they start. After each click
 * it idles the main looper and waits while pb_loading is visible, so server replies have landed
 * before the next step. It then walks the visible view tree depth first, printing each leaf's
 * content, followed by any showing alert dialog and the finishing flag. Native graphics mode lets
 * drawing the decor view yield real pixels for the PNG.
 */
package com.tordeza.merchantapp.shang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: the host's part. Stores each -Dpref.NAME=VALUE, opens the screen named by -Dscreen
 * with each -Dextra.NAME=VALUE, performs the -Dclick list (view ids, or ok for the dialog's
 * positive button) and prints what the screen shows; a screenshot goes to target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRun {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent();
        // Property order is not fixed, so no pref or extra may depend on another. A name such as
        // pref.UserID stores UserID, and every extra goes in as a String.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("pref.")) {
                ScreensTest.store(name.substring(5), System.getProperty(name));
            } else if (name.startsWith("extra.")) {
                intent.putExtra(name.substring(6), System.getProperty(name));
            }
        }
        String screen = System.getProperty("screen");
        // screen is a simple class name in this package, for example UpdateScheduleActivity. A
        // class that is not an Activity fails with ClassCastException.
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + screen).asSubclass(Activity.class);
        // setClass returns the same intent, now aimed at the chosen screen.
        Activity activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        // May be null on screens without a progress view, in which case the wait loop below is
        // skipped.
        View progress = ScreensTest.view(activity, "pb_loading");
        // An absent click list splits into one empty entry, which clicks nothing but still idles
        // and waits once.
        for (String click : System.getProperty("click", "").split(",")) {
            if (click.equals("ok")) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (!click.isEmpty()) {
                // A click name is a layout id name, resolved like view(activity, id) in
                // ScreensTest.
                ScreensTest.view(activity, click).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Up to 100 rounds of 50 ms while a request keeps the progress view showing.
            for (int i = 0; i < 100 && progress != null && progress.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        print(activity.getWindow().getDecorView());
        // Only an alert dialog that is still showing is reported, so one already dismissed by "ok"
        // is not.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        System.out.println("finishing: " + activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target folder must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/" + screen + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        // Views the layout names go by their id, the day radios (generated ids) by their tag.
        String name = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "" + view.getTag();
        // CompoundButton is tested before TextView because it is a TextView subclass and would
        // otherwise lose its checked mark.
        if (view instanceof CompoundButton) {
            System.out.println(name + ": " + ((TextView) view).getText() + (((CompoundButton) view).isChecked() ? " (checked)" : ""));
        } else if (view instanceof TextView) {
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            System.out.println(name + ": bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // HTML loaded with a base URL takes precedence; otherwise the last loaded URL is
            // printed, which may be null.
            System.out.println(name + ": " + (web.getLastLoadDataWithBaseURL() != null ? "HTML " + web.getLastLoadDataWithBaseURL().data : "url " + web.getLastLoadedUrl()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
