/*
 * Shared helpers and screen tests. store writes a preference that a screen reads at start, and
 * open builds a screen through its full start lifecycle with string extras. view and text look
 * views up by layout id name. ScheduleSendTest and ScreenRun reuse these helpers. The tests check
 * how the schedule screen renders stored or absent data, that the voucher QR decodes back to its
 * payload, how the web screen picks between HTML and a URL and tears down, and that every back
 * button finishes its screen.
 */
package com.tordeza.merchantapp.shang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;


import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tordeza.merchantapp.PosSystemSolution.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static void store(String name, String value) {
        // commit writes synchronously, so the value is in place before the next screen is opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(name, value).commit();
    }

    /**
     * extras come in name/value pairs, for example "percent", "10"; an odd count runs past the end
     * of the array.
     */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The view that the layout names by id. */
    static View view(Activity activity, String id) {
        // An unknown name resolves to id 0, for which the lookup finds no view.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * The view must be a TextView or a subclass, such as Button.
     */
    static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static void assertThemed(Activity activity, int colour) {
        // The top bar's background must be a plain ColorDrawable for the cast to hold.
        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.rl_top).getBackground()).getColor());
    }

    @Test
    public void scheduleShowsTheStoredSchedule() {
        store("ThemeBackground", "#123456");
        store("Schedule", "selected");
        // Day 1 has two slots, "13:30-22:00" and "00:15-09:05", and day 2 is closed with none.
        // Days 3 to 7 are absent.
        store("ScheduleTimeArray", "{\"1\":{\"Status\":\"open\",\"Time\":[\"13:30-22:00\",\"00:15-09:05\"]},\"2\":{\"Status\":\"close\",\"Time\":[]}}");
        UpdateScheduleActivity activity = open(UpdateScheduleActivity.class);

        assertThemed(activity, Color.parseColor("#123456"));
        // The status bar takes the same theme colour as the top bar.
        assertEquals(Color.parseColor("#123456"), activity.getWindow().getStatusBarColor());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_selected)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sv).getVisibility());
        assertTrue(((RadioButton) activity.findViewById(R.id.rg_1).findViewWithTag("yes")).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.rg_2).findViewWithTag("no")).isChecked());
        // 13:30 becomes "1:30 PM" and 22:00 becomes "10:00 PM".
        assertEquals("1:30 PM", text(activity, "btn_1_1_1"));
        assertEquals("10:00 PM", text(activity, "btn_1_1_2"));
        // 00:15 becomes "12:15 AM" and 09:05 becomes "9:05 AM", with no leading zero on the hour.
        assertEquals("12:15 AM", text(activity, "btn_1_2_1"));
        assertEquals("9:05 AM", text(activity, "btn_1_2_2"));
        // A slot beyond the stored list shows empty text.
        assertEquals("", text(activity, "btn_1_3_1"));
    }

    @Test
    public void scheduleWithNothingStoredIsClosedAndEmpty() {
        // No preferences are stored here, so every value reads as an empty string.
        UpdateScheduleActivity activity = open(UpdateScheduleActivity.class);

        // Falls back to color_red_1, and to "close", which hides the day list.
        assertThemed(activity, activity.getColor(R.color.color_red_1));
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_close)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.sv).getVisibility());
        // -1 is RadioGroup's value when no button is checked.
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.rg_1)).getCheckedRadioButtonId());
        // All 7 days × 3 slots, start and end, are 42 buttons, each empty.
        for (int day = 1; day <= 7; day++) {
            for (int slot = 1; slot <= 3; slot++) {
                assertEquals("", text(activity, "btn_" + day + "_" + slot + "_1"));
                assertEquals("", text(activity, "btn_" + day + "_" + slot + "_2"));
            }
        }
    }

    @Test
    public void voucherShowsAQrCodeOfThePayload() throws Exception {
        store("UserID", "42");
        // Stored UserID 42 with extras percent 10 and position 2.
        VoucherQrCodeActivity activity = open(VoucherQrCodeActivity.class, "percent", "10", "position", "2");

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The pixels are read row by row as ARGB ints, the form RGBLuminanceSource takes, so ZXing
        // can decode the rendered bitmap back to its text.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The expected payload with these inputs is app_name:3:42:10:2:VOUCHER.
        assertEquals(activity.getString(R.string.app_name) + ":3:42:10:2:VOUCHER", payload);
        // The percent extra appears in the message as "10%".
        assertEquals("Please scan the voucher to get 10% discount.", text(activity, "tv_"));
        assertThemed(activity, activity.getColor(R.color.color_red_1));
    }

    @Test
    public void webPageLoadsDescriptionAsHtmlElseUrl() {
        // With a Description extra, that text is loaded as HTML and no URL is loaded.
        WebviewActivity activity = open(WebviewActivity.class, "Description", "<b>#1: 50% off</b>", "Name", "Offers", "url", "http://localhost/a");
        WebView wv = (WebView) activity.findViewById(R.id.wv);
        assertEquals("Offers", text(activity, "tv_title"));
        assertEquals("<b>#1: 50% off</b>", shadowOf(wv).getLastLoadDataWithBaseURL().data);
        assertNull(shadowOf(wv).getLastLoadedUrl());

        // Without a Description, the url extra is loaded instead.
        activity = open(WebviewActivity.class, "Name", "Offers", "url", "http://localhost/a");
        assertEquals("http://localhost/a", shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void webViewIsTornDownOnDestroy() {
        // Built with no extras at all, so the screen must cope with none.
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class).setup();
        WebView wv = (WebView) controller.get().findViewById(R.id.wv);
        controller.destroy();
        // The WebView is detached from its parent and destroyed when the screen is destroyed.
        assertNull(wv.getParent());
        assertTrue(shadowOf(wv).wasDestroyCalled());
    }

    @Test
    public void backClosesEachScreen() {
        // Each screen is opened with no extras and no stored preferences.
        for (Class<? extends Activity> screen : new Class[]{UpdateScheduleActivity.class, VoucherQrCodeActivity.class, WebviewActivity.class}) {
            Activity activity = open(screen);
            assertFalse(activity.isFinishing());
            ((Button) activity.findViewById(R.id.btn_back)).performClick();
            // The screen's class name is the failure message, so a failure names which screen did
            // not close.
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }
}
