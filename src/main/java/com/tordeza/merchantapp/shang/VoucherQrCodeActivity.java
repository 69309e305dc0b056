/*
 * Shows a voucher QR code for the current user. The intent's percent and position extras are
 * joined with the app name, a fixed "3", the user ID and "VOUCHER" into one colon-separated
 * string. That string is drawn by Obj_EncodeQrCode into iv_qrcode, a discount sentence is shown,
 * and the header is tinted from the stored theme colour. Back simply finishes.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordeza.merchantapp.PosSystemSolution.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.support.UserProfile;
import com.tordeza.merchantapp.shang.util.Obj_EncodeQrCode;
import com.tordeza.merchantapp.shang.util.Obj_MainThread;

public class VoucherQrCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_qr_code);
        context = this;
        Obj_MainThread.mainThreadError();
        init();
    }

    private void init() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        String percent = getIntent().getStringExtra("percent");
        String position = getIntent().getStringExtra("position");

        Obj_EncodeQrCode qrCode = new Obj_EncodeQrCode(context);
        UserProfile up = new UserProfile(context);
        // For example, percent "10" and position "2" give "<app name>:3:<user id>:10:2:VOUCHER". A
        // missing extra is null and is joined as the text "null".
        String qrString = getString(com.mvc.imagepicker.R.string.app_name) + ":3:" + up.getUserID() + ":" + percent + ":" + position + ":" + "VOUCHER";

        Bitmap bm = qrCode.generateQRCode(qrString);
        ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(bm);

        try {
            TextView tv_ = (TextView) findViewById(R.id.tv_);
            // Reuses the percent extra, so 10 reads "get 10% discount". A missing extra reads
            // "null%".
            tv_.setText("Please scan the voucher to get " + percent + "% discount.");
        } catch (Exception e) {
        }

        // A theme string that Color.parseColor rejects throws and skips the block, keeping the
        // layout's header and status-bar colours.
        try {
            CompanyDetail companyDetail = new CompanyDetail(context);
            RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
            // A blank theme colour falls back to the app red for the bar; the status bar takes the
            // bar's colour.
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
