/*
 * Shows a page in a WebView under a title taken from the "Name" extra. If a "Description" extra is
 * present it is rendered as HTML text, otherwise the "url" extra is loaded. The header and status
 * bar are tinted from the stored theme colour, back finishes, and onDestroy releases the WebView.
 */
package com.tordeza.merchantapp.shang;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordeza.merchantapp.PosSystemSolution.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;

public class WebviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field so onDestroy can stop and release the same WebView that init set up.
     */
    private WebView wv;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = this;

        String Description = getIntent().getStringExtra("Description");
        String Name = getIntent().getStringExtra("Name");
        String url = getIntent().getStringExtra("url");

        // Only the title setting is guarded. A missing tv_title view is ignored and the activity
        // still loads.
        try {
            ((TextView) findViewById(R.id.tv_title)).setText(Name);
        } catch (Exception e) {
        }

        init(Description, url);
    }

    private void init(String Description, String url) {
        findViewById(R.id.btn_back).setOnClickListener(this);
        wv = (WebView) findViewById(R.id.wv);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.setWebChromeClient(new WebChromeClient());

        Log.v("uurr", "uurr=des=>>" + Description);
        Log.v("uurr", "uurr=url=>>" + url);
        // Description takes priority whenever it is non-null, even an empty string, so url is used
        // only when no Description extra was passed.
        if (Description != null) {
            // A null base URL means the HTML string is loaded with no page address to resolve
            // relative links against.
            wv.loadDataWithBaseURL(null, Description, "text/html", "utf-8", null);
        } else {
            wv.loadUrl(url);
        }

        wv.getSettings().setJavaScriptEnabled(true);
        // If the stored theme string cannot be parsed, the exception skips the block and the
        // layout's own colours remain.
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

    /**
     * Teardown runs in this order: stop loading, detach from the parent layout, then destroy. Any
     * exception is printed and does not interrupt the finishing activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            wv.stopLoading();
            ViewGroup parent = (ViewGroup) wv.getParent();
            parent.removeView(wv);
            wv.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
