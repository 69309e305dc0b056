/*
 * Checks the schedule screen end to end against a local HttpServer bound to the host and port of
 * server_url. The server decodes each posted form pair into posted and answers {"result": result},
 * so a test sets result before sending. setUp stores an "always" schedule where days 1 to 6 are
 * open and day 7 is closed, each day with one 13:30-22:00 slot, and then opens
 * UpdateScheduleActivity. pick and press drive the time pickers. send taps Update and waits for
 * the reply dialog, whose message must echo result.
 */
package com.tordeza.merchantapp.shang;

import static com.tordeza.merchantapp.shang.ScreensTest.open;
import static com.tordeza.merchantapp.shang.ScreensTest.store;
import static com.tordeza.merchantapp.shang.ScreensTest.text;
import static com.tordeza.merchantapp.shang.ScreensTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tordeza.merchantapp.PosSystemSolution.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSendTest {
    private HttpServer server;
    /**
     * Filled on the server's thread while the request is handled, and read only after send has
     * seen the reply.
     */
    private final Map<String, String> posted = new HashMap<>();
    private String result;
    private UpdateScheduleActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server's peer stands at the address the app's server_url setting names.
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/update_schedule", exchange -> {
            // The body is split on "&" and each pair on its first "=", so a value that contains
            // "=" keeps it.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                // A key with no "=" is recorded with an empty value.
                posted.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
            byte[] body = ("{\"result\":\"" + result + "\"}").getBytes(StandardCharsets.UTF_8);
            // The fixed length comes from the bytes already built, so the body is sent whole
            // before close.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        store("Schedule", "always");
        StringBuilder days = new StringBuilder("{");
        // Day 1 yields "1":{"Status":"open","Time":["13:30-22:00"]}. Only day 7 is "close", and
        // entries after the first are prefixed with a comma.
        for (int day = 1; day <= 7; day++) {
            days.append(day > 1 ? "," : "").append("\"" + day + "\":{\"Status\":\"" + (day == 7 ? "close" : "open") + "\",\"Time\":[\"13:30-22:00\"]}");
        }
        store("ScheduleTimeArray", days + "}");
        // open runs the whole create-to-resume lifecycle, so the screen has read the stored
        // preferences before any test step.
        activity = open(UpdateScheduleActivity.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The clicked button must open a TimePickerDialog, since the latest dialog is cast to one.
     */
    private TimePickerDialog pick(String button) {
        view(activity, button).performClick();
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work the click posted, such as listeners or finishing,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Update and waits, bounded, for the server's answer to be shown. */
    private AlertDialog send() throws InterruptedException {
        // Kept so the loop below can tell when a new dialog has appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.tv_update).performClick();
        // The progress view shows as soon as the click fires, before any reply arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
        // Waits at most 100 rounds of 50 ms, about 5 s. Each round idles the main looper, through
        // which the HTTP reply is delivered.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(result, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void timePickerOpensAtTheSlotSetsAndDeletes() {
        // btn_2_1_1 is day 2, slot 1, start time; setUp stored 13:30 for that slot, so the picker
        // opens at hour 13, minute 30.
        TimePickerDialog picker = pick("btn_2_1_1");
        assertEquals(13, shadowOf(picker).getHourOfDay());
        assertEquals(30, shadowOf(picker).getMinute());
        // 15:05 is shown in 12-hour form as "3:05 PM".
        picker.updateTime(15, 5);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals("3:05 PM", text(activity, "btn_2_1_1"));

        picker = pick("btn_2_1_1");
        assertEquals(15, shadowOf(picker).getHourOfDay());
        assertEquals(5, shadowOf(picker).getMinute());
        // The neutral button clears the slot, leaving empty text.
        press(picker, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", text(activity, "btn_2_1_1"));
    }

    @Test
    public void updatePostsTheScheduleAndClosesOnSuccess() throws Exception {
        // Day 3, slot 1, end time set to 23:45, which the screen shows and posts as "11:45 PM".
        TimePickerDialog picker = pick("btn_3_1_2");
        picker.updateTime(23, 45);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        result = "Schedule updated successfully";

        press(send(), AlertDialog.BUTTON_POSITIVE);

        // 1 schedule field, 7 status fields and 7 days × 3 slots × from/to = 42 time fields make
        // 50.
        assertEquals(50, posted.size());
        assertEquals("always", posted.get("schedule"));
        assertEquals("yes", posted.get("status_1"));
        assertEquals("no", posted.get("status_7"));
        assertEquals("1:30 PM", posted.get("from_1_1"));
        assertEquals("11:45 PM", posted.get("to_3_1"));
        // Unused slots are still posted, with empty values.
        assertEquals("", posted.get("from_7_3"));
        // Only the success text closes the screen once OK is pressed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anyOtherResultLeavesTheScreenOpen() throws Exception {
        // A reply that is not the success text, for example a validation message, still shows a
        // dialog, but the screen stays open after OK.
        result = "from_1_1 and to_1_1 must both be set or both empty";
        press(send(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
    }
}
