/*
 * Lets the merchant edit a weekly opening schedule made of an overall mode group (rg: open,
 * selected, close), seven per-day yes/no groups (rg_1 to rg_7) and a 7 × 3 × 2 grid of start and
 * end buttons. On create, init tints the header, registers the mode listener, blanks all 42 time
 * buttons and then calls setValue, which fills everything from the stored CompanyDetail schedule.
 * Tapping a time button opens a picker seeded from that button's text and writes the choice back
 * as 12-hour text. Update gathers the radio tags and all 42 button texts into RequestParams and
 * posts them through ShangAPI. The reply comes back to onSuccess, which shows a dialog and closes
 * the screen when the result reports success.
 */
package com.tordeza.merchantapp.shang;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.tordeza.merchantapp.PosSystemSolution.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.util.Obj_Dialog;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateScheduleActivity extends AppCompatActivity implements View.OnClickListener, ShangAPI.HttpPostCallback {
    /**
     * Set to this activity in onCreate before init runs. CompanyDetail, the pickers, the dialogs
     * and ShangAPI all take it as their context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_schedule);
        context = this;
        Obj_MainThread.mainThreadError();
        init();
    }

    private void init() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        // If Color.parseColor rejects the stored theme string, it throws and the whole block is
        // skipped. The header and status bar then keep the layout's own colours. The ColorDrawable
        // cast below holds because setBackgroundColor leaves the view with a ColorDrawable
        // background.
        try {
            CompanyDetail companyDetail = new CompanyDetail(context);
            RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
            // A blank theme colour falls back to the app red here; the status bar takes the bar's
            // colour.
            if (companyDetail.getThemeBackground() != null && !companyDetail.getThemeBackground().isEmpty()) {
                rl_top.setBackgroundColor(Color.parseColor(companyDetail.getThemeBackground()));
            } else {
                rl_top.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_1));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(((ColorDrawable) rl_top.getBackground()).getColor());

            }
        } catch (Exception e) {
        }


        // The mode listener must be registered before setValue checks a mode button. That check
        // fires the listener, so the initial mode already decides whether the time grid is shown.
        rgSchedule();

        // The order is day by day, then slot 1 to 3, then start before end. actionHitApi repeats
        // this exact order so index i lines up with its from/to key.
        View[] btn_timeArray = {findViewById(R.id.btn_1_1_1), findViewById(R.id.btn_1_1_2),
                findViewById(R.id.btn_1_2_1), findViewById(R.id.btn_1_2_2),
                findViewById(R.id.btn_1_3_1), findViewById(R.id.btn_1_3_2),
                findViewById(R.id.btn_2_1_1), findViewById(R.id.btn_2_1_2),
                findViewById(R.id.btn_2_2_1), findViewById(R.id.btn_2_2_2),
                findViewById(R.id.btn_2_3_1), findViewById(R.id.btn_2_3_2),

                findViewById(R.id.btn_3_1_1), findViewById(R.id.btn_3_1_2),
                findViewById(R.id.btn_3_2_1), findViewById(R.id.btn_3_2_2),
                findViewById(R.id.btn_3_3_1), findViewById(R.id.btn_3_3_2),
                findViewById(R.id.btn_4_1_1), findViewById(R.id.btn_4_1_2),
                findViewById(R.id.btn_4_2_1), findViewById(R.id.btn_4_2_2),
                findViewById(R.id.btn_4_3_1), findViewById(R.id.btn_4_3_2),
                findViewById(R.id.btn_5_1_1), findViewById(R.id.btn_5_1_2),
                findViewById(R.id.btn_5_2_1), findViewById(R.id.btn_5_2_2),
                findViewById(R.id.btn_5_3_1), findViewById(R.id.btn_5_3_2),
                findViewById(R.id.btn_6_1_1), findViewById(R.id.btn_6_1_2),
                findViewById(R.id.btn_6_2_1), findViewById(R.id.btn_6_2_2),
                findViewById(R.id.btn_6_3_1), findViewById(R.id.btn_6_3_2),
                findViewById(R.id.btn_7_1_1), findViewById(R.id.btn_7_1_2),
                findViewById(R.id.btn_7_2_1), findViewById(R.id.btn_7_2_2),
                findViewById(R.id.btn_7_3_1), findViewById(R.id.btn_7_3_2)};

        // Each button gets its own listener instance and starts blank. Any slot that setValue does
        // not fill stays empty and is sent as an empty string.
        for (int i = 0; i < btn_timeArray.length; i++) {
            btn_timeArray[i].setOnClickListener(new BtnTimeOnclick());
            ((Button) btn_timeArray[i]).setText("");
        }
        findViewById(R.id.tv_update).setOnClickListener(this);
        setValue();
    }

    /**
     * Reads CompanyDetail twice. The schedule string picks the mode button, and the schedule JSON
     * fills each day's yes/no choice and up to three time slots. An empty or unparsable JSON
     * string leaves every day group unchecked and every time button blank.
     */
    private void setValue() {
        CompanyDetail companyDetail = new CompanyDetail(context);

        RadioButton rb_open = (RadioButton) findViewById(R.id.rb_open);
        RadioButton rb_selected = (RadioButton) findViewById(R.id.rb_selected);
        RadioButton rb_close = (RadioButton) findViewById(R.id.rb_close);

        String schedule = companyDetail.getSchedule();

        // Matching uses contains, so a value such as "always_open" still selects open. Any value
        // containing neither word selects close.
        if (schedule.contains("always")) {
            rb_open.setChecked(true);
        } else if (schedule.contains("selected")) {
            rb_selected.setChecked(true);
        } else {
            rb_close.setChecked(true);
        }

        // Indexed as [day 0–6][slot 0–2][0 = start, 1 = end]. It matches the same buttons init
        // collected in its flat list.
        Button[][][] btnGrid = {{{(Button) findViewById(R.id.btn_1_1_1), (Button) findViewById(R.id.btn_1_1_2)}, {(Button) findViewById(R.id.btn_1_2_1), (Button) findViewById(R.id.btn_1_2_2)}, {(Button) findViewById(R.id.btn_1_3_1), (Button) findViewById(R.id.btn_1_3_2)}},
                {{(Button) findViewById(R.id.btn_2_1_1), (Button) findViewById(R.id.btn_2_1_2)}, {(Button) findViewById(R.id.btn_2_2_1), (Button) findViewById(R.id.btn_2_2_2)}, {(Button) findViewById(R.id.btn_2_3_1), (Button) findViewById(R.id.btn_2_3_2)}},
                {{(Button) findViewById(R.id.btn_3_1_1), (Button) findViewById(R.id.btn_3_1_2)}, {(Button) findViewById(R.id.btn_3_2_1), (Button) findViewById(R.id.btn_3_2_2)}, {(Button) findViewById(R.id.btn_3_3_1), (Button) findViewById(R.id.btn_3_3_2)}},
                {{(Button) findViewById(R.id.btn_4_1_1), (Button) findViewById(R.id.btn_4_1_2)}, {(Button) findViewById(R.id.btn_4_2_1), (Button) findViewById(R.id.btn_4_2_2)}, {(Button) findViewById(R.id.btn_4_3_1), (Button) findViewById(R.id.btn_4_3_2)}},
                {{(Button) findViewById(R.id.btn_5_1_1), (Button) findViewById(R.id.btn_5_1_2)}, {(Button) findViewById(R.id.btn_5_2_1), (Button) findViewById(R.id.btn_5_2_2)}, {(Button) findViewById(R.id.btn_5_3_1), (Button) findViewById(R.id.btn_5_3_2)}},
                {{(Button) findViewById(R.id.btn_6_1_1), (Button) findViewById(R.id.btn_6_1_2)}, {(Button) findViewById(R.id.btn_6_2_1), (Button) findViewById(R.id.btn_6_2_2)}, {(Button) findViewById(R.id.btn_6_3_1), (Button) findViewById(R.id.btn_6_3_2)}},
                {{(Button) findViewById(R.id.btn_7_1_1), (Button) findViewById(R.id.btn_7_1_2)}, {(Button) findViewById(R.id.btn_7_2_1), (Button) findViewById(R.id.btn_7_2_2)}, {(Button) findViewById(R.id.btn_7_3_1), (Button) findViewById(R.id.btn_7_3_2)}}};

        RadioGroup[] rg_array = new RadioGroup[7];
        rg_array[0] = (RadioGroup) findViewById(R.id.rg_1);
        rg_array[1] = (RadioGroup) findViewById(R.id.rg_2);
        rg_array[2] = (RadioGroup) findViewById(R.id.rg_3);
        rg_array[3] = (RadioGroup) findViewById(R.id.rg_4);
        rg_array[4] = (RadioGroup) findViewById(R.id.rg_5);
        rg_array[5] = (RadioGroup) findViewById(R.id.rg_6);
        rg_array[6] = (RadioGroup) findViewById(R.id.rg_7);

        try {
            JSONObject scheduleObject = new JSONObject(companyDetail.getScheduleTimeArray());
            // Day objects are looked up by the keys "1", "2" and so on, up to the number of keys
            // in the object. If a key is missing, getJSONObject throws and the outer catch stops
            // all remaining days. An object with more than seven keys would run past rg_array.
            for (int i = 0; i < scheduleObject.length(); i++) {

                JSONObject dayObject = scheduleObject.getJSONObject("" + (i + 1));

                String Status = dayObject.optString("Status");
                // The per-day groups are searched by tag. A status containing "close" checks the
                // "no" button, and anything else, including a missing Status (optString gives ""),
                // checks "yes".
                if (Status.contains("close")) {
                    RadioButton rb = (RadioButton) rg_array[i].findViewWithTag("no");
                    rb.setChecked(true);
                } else {
                    RadioButton rb = (RadioButton) rg_array[i].findViewWithTag("yes");
                    rb.setChecked(true);
                }

                // The inner try is per day. A day with no Time array, or with a malformed entry,
                // only loses its own remaining slots, and the next day is still read.
                try {
                    JSONArray jsonArray = dayObject.getJSONArray("Time");

                    for (int j = 0; j < jsonArray.length(); j++) {

                        // Each entry is read as "HH:MM-HH:MM" in 24-hour form, e.g. "13:30-22:00"
                        // shows as "1:30 PM" and "10:00 PM". More than three entries overruns the
                        // three slots of btnGrid.
                        String[] timeRange = jsonArray.optString(j).split(Pattern.quote("-"));

                        String[] startParts = timeRange[0].split(Pattern.quote(":"));
                        int startHour = Integer.parseInt(startParts[0].trim());
                        // Converts to 12-hour text as onTimeSet writes it, so "9:00" shows as
                        // "9:00 AM" and "21:00" as "9:00 PM".
                        String startAmPm = startHour >= 12 ? " PM" : " AM";
                        if (startHour > 12) {
                            startHour = startHour - 12;
                        }
                        if (startHour == 0) {
                            startHour = 12;
                        }
                        // The minute text is copied as stored without padding, so "9:5" would
                        // display as "9:5 AM".
                        btnGrid[i][j][0].setText(startHour + ":" + startParts[1] + startAmPm);

                        // The end time goes through the same 24-hour to 12-hour conversion. For
                        // example, "00:15" gives "12:15 AM", and "12:00" keeps 12 with PM.
                        String[] endParts = timeRange[1].split(Pattern.quote(":"));
                        int endHour = Integer.parseInt(endParts[0].trim());
                        String endAmPm = endHour >= 12 ? " PM" : " AM";
                        if (endHour > 12) {
                            endHour = endHour - 12;
                        }
                        if (endHour == 0) {
                            endHour = 12;
                        }
                        btnGrid[i][j][1].setText(endHour + ":" + endParts[1] + endAmPm);
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Open and selected both show the scroll view sv, and close hides it. The handler reads the
     * group's checked id instead of its int parameter.
     */
    private void rgSchedule() {

        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Picking open or selected shows the time grid; picking close hides it.
                Log.v("ffkk", "ffkk==>>" + i);

                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_open) {
                    findViewById(R.id.sv).setVisibility(View.VISIBLE);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_selected) {
                    findViewById(R.id.sv).setVisibility(View.VISIBLE);
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_close) {
                    findViewById(R.id.sv).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A single class shared by all 42 buttons. It passes the tapped view through, so the picker
     * edits only that button's text.
     */
    private class BtnTimeOnclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showTimePicker(view);
        }
    }

    /**
     * The picker starts at 10:00 unless the button text parses. On a blank button,
     * Integer.parseInt("") throws before hour is changed, so the defaults stay. On text without a
     * space, the hour is already parsed when parts[1] throws, so only the minute falls back to 0.
     */
    private void showTimePicker(final View view) {
        int hour = 10;
        int minute = 0;
        try {
            Button btn = (Button) view;
            String timeText = btn.getText().toString();

            // Expects text like "1:30 PM" as written by onTimeSet and setValue.
            String[] parts = timeText.split(Pattern.quote(" "));

            String[] hourMinute = parts[0].split(Pattern.quote(":"));
            hour = Integer.parseInt(hourMinute[0]);
            // Turns 12-hour text into the picker's 24-hour value: "3:15 PM" becomes 15, "12:05 AM"
            // becomes 0, "12:00 PM" stays 12.
            if (parts[1].equalsIgnoreCase("pm")) {
                // The modulo keeps "12:xx PM" at 12 instead of 24. For example, 12 % 12 + 12 = 12,
                // while 3 % 12 + 12 = 15.
                hour = hour % 12 + 12;
            } else {
                if (hour == 12) {
                    hour = 0;
                }
            }

            minute = Integer.parseInt(hourMinute[1]);

        } catch (Exception e) {
        }
        // The last argument false asks for a 12-hour picker. The hour passed in is still the
        // 24-hour value worked out above.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Log.v("ggee", "ggee==>>" + hourOfDay);
                Button btn = (Button) view;
                String AM_PM = "AM";
                String s_minute = minute + "";
                // Turns the picker's 24-hour result back into the text format setValue and this
                // method parse. For example, 0:05 becomes "12:05 AM", 12:30 becomes "12:30 PM" and
                // 13:07 becomes "1:07 PM". Single-digit minutes get a leading zero.
                if (hourOfDay >= 12) {
                    AM_PM = "PM";
                    if (hourOfDay > 12) {
                        hourOfDay = hourOfDay - 12;
                    }
                }
                if (hourOfDay == 0) {
                    hourOfDay = 12;
                }
                if ((minute + "").length() == 1) {
                    s_minute = "0" + s_minute;
                }
                btn.setText(hourOfDay + ":" + s_minute + " " + AM_PM);
            }
        }, hour, minute, false);

        timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Delete clears the button text. That slot is then sent as an empty string, and the next
        // picker opens at the 10:00 default.
        timePickerDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Button btn = (Button) view;
                btn.setText("");
            }
        });
        timePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only back and update are handled here. The time buttons have their own BtnTimeOnclick
        // listener.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_update:
                actionHitApi(view);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the whole request in three steps: status_1 to status_7 from getRequestParams, then
     * "schedule" from the checked mode button's tag, then 42 from_/to_ keys from the button texts.
     * The update is sent through ShangAPI, and the reply arrives at onSuccess or onFailure on this
     * activity.
     */
    private void actionHitApi(View view) {
        RequestParams params = new RequestParams();

        params = getRequestParams(params);

        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        Log.v("vvss", "vvss==>>" + rg);
        RadioButton radioButton = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());

        Log.v("vvss", "vvss==>>" + radioButton);
        // The tag set on the checked mode button in the layout is the value sent, not its label or
        // id.
        String tag = radioButton.getTag().toString();
        params.put("schedule", tag);

        View[] btn_timeArray = {findViewById(R.id.btn_1_1_1), findViewById(R.id.btn_1_1_2),
                findViewById(R.id.btn_1_2_1), findViewById(R.id.btn_1_2_2),
                findViewById(R.id.btn_1_3_1), findViewById(R.id.btn_1_3_2),
                findViewById(R.id.btn_2_1_1), findViewById(R.id.btn_2_1_2),
                findViewById(R.id.btn_2_2_1), findViewById(R.id.btn_2_2_2),
                findViewById(R.id.btn_2_3_1), findViewById(R.id.btn_2_3_2),

                findViewById(R.id.btn_3_1_1), findViewById(R.id.btn_3_1_2),
                findViewById(R.id.btn_3_2_1), findViewById(R.id.btn_3_2_2),
                findViewById(R.id.btn_3_3_1), findViewById(R.id.btn_3_3_2),
                findViewById(R.id.btn_4_1_1), findViewById(R.id.btn_4_1_2),
                findViewById(R.id.btn_4_2_1), findViewById(R.id.btn_4_2_2),
                findViewById(R.id.btn_4_3_1), findViewById(R.id.btn_4_3_2),
                findViewById(R.id.btn_5_1_1), findViewById(R.id.btn_5_1_2),
                findViewById(R.id.btn_5_2_1), findViewById(R.id.btn_5_2_2),
                findViewById(R.id.btn_5_3_1), findViewById(R.id.btn_5_3_2),
                findViewById(R.id.btn_6_1_1), findViewById(R.id.btn_6_1_2),
                findViewById(R.id.btn_6_2_1), findViewById(R.id.btn_6_2_2),
                findViewById(R.id.btn_6_3_1), findViewById(R.id.btn_6_3_2),
                findViewById(R.id.btn_7_1_1), findViewById(R.id.btn_7_1_2),
                findViewById(R.id.btn_7_2_1), findViewById(R.id.btn_7_2_2),
                findViewById(R.id.btn_7_3_1), findViewById(R.id.btn_7_3_2)};

        // Both arrays have 42 entries in the same order. For example, btn_3_2_1 pairs with
        // from_3_2 and btn_3_2_2 with to_3_2. Reordering either array sends times under the wrong
        // day or slot.
        String[] keys = {"from_1_1", "to_1_1",
                "from_1_2", "to_1_2",
                "from_1_3", "to_1_3",
                "from_2_1", "to_2_1",
                "from_2_2", "to_2_2",
                "from_2_3", "to_2_3",

                "from_3_1", "to_3_1",
                "from_3_2", "to_3_2",
                "from_3_3", "to_3_3",
                "from_4_1", "to_4_1",
                "from_4_2", "to_4_2",
                "from_4_3", "to_4_3",
                "from_5_1", "to_5_1",
                "from_5_2", "to_5_2",
                "from_5_3", "to_5_3",
                "from_6_1", "to_6_1",
                "from_6_2", "to_6_2",
                "from_6_3", "to_6_3",
                "from_7_1", "to_7_1",
                "from_7_2", "to_7_2",
                "from_7_3", "to_7_3"};
        for (int i = 0; i < btn_timeArray.length; i++) {
            // Times are sent as displayed, e.g. "1:30 PM".
            String time = ((Button) btn_timeArray[i]).getText().toString();
            params.put(keys[i], time);
        }

        // pb_loading is handed to ShangAPI with the request, and this activity is passed as the
        // HttpPostCallback.
        ShangAPI.getInstance(context).updateScheduleTime(findViewById(R.id.pb_loading), params, this);
    }

    /**
     * Adds status_N for day N using the tag of that day's checked button. These are the "yes"/"no"
     * tags that setValue looks up. The same RequestParams instance is filled and returned.
     */
    private RequestParams getRequestParams(RequestParams params) {

        RadioGroup[] rg = {(RadioGroup) findViewById(R.id.rg_1), (RadioGroup) findViewById(R.id.rg_2), (RadioGroup) findViewById(R.id.rg_3), (RadioGroup) findViewById(R.id.rg_4), (RadioGroup) findViewById(R.id.rg_5), (RadioGroup) findViewById(R.id.rg_6), (RadioGroup) findViewById(R.id.rg_7)};
        for (int i = 0; i < rg.length; i++) {
            RadioButton radioButton = (RadioButton) rg[i].findViewById(rg[i].getCheckedRadioButtonId());
            Log.v("vvss", "vvss==>>" + rg[i].getCheckedRadioButtonId());
            String tag = radioButton.getTag().toString();
            params.put("status_" + (i + 1), tag);
        }

        return params;
    }

    /**
     * The reply is handled inside runOnUiThread, so the dialog work runs on the main thread. A
     * result containing "success" shows a dialog whose button finishes the activity. Any other
     * result, including a missing one (optString gives ""), is shown with the screen left open. A
     * body that is not JSON is shown raw.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString, Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject jsonObject = new JSONObject(responseString);
                    String result = jsonObject.optString("result");
                    if (result.contains("success")) {
                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), result, new Obj_Dialog.BtnOnclickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                    } else {
                        Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), result);
                    }
                } catch (Exception e) {
                    Obj_Dialog.showCustomMessageDialog(context, getString(com.mvc.imagepicker.R.string.app_name), responseString);
                }
            }
        });
    }

    /**
     * A failed request shows nothing, so the screen stays open with its entries unchanged.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
