/*
 * Posts form data to the merchant's server through one AsyncHttpClient held by a lazily made
 * singleton, whose base address is read once from the server_url string. updateScheduleTime joins
 * that address directly with "update_schedule", adding no separator, and shows the given progress
 * view. On either outcome it hides the view before handing status, headers and body text to the
 * caller's callback, whose object argument is always null here.
 */
package com.tordeza.merchantapp.shang.support;

import android.content.Context;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tordeza.merchantapp.PosSystemSolution.R;

import cz.msebera.android.httpclient.Header;

/**
 * Talks to the merchant's server, whose address is the server_url setting.
 */
public class ShangAPI {
    /**
     * Made by the first getInstance call; the Context passed to any later call is ignored.
     */
    private static ShangAPI instance;
    private final AsyncHttpClient client = new AsyncHttpClient();
    private final String serverUrl;

    public interface HttpPostCallback {
        void onSuccess(int statusCode, Header[] headers, String responseString, Object object);

        void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
    }

    private ShangAPI(Context context) {
        serverUrl = context.getString(R.string.server_url);
    }

    /**
     * Synchronized so that two first calls at the same time still build only one instance.
     */
    public static synchronized ShangAPI getInstance(Context context) {
        if (instance == null) {
            instance = new ShangAPI(context);
        }
        return instance;
    }

    /**
     * Posts the weekly schedule, showing the progress view while the request runs, and hands the
     * answer to the callback.
     */
    public void updateScheduleTime(final View progress, RequestParams params, final HttpPostCallback callback) {
        progress.setVisibility(View.VISIBLE);
        // The handler is created here, so its callbacks come through the looper of the calling
        // thread; when called from the UI thread, the view changes below also run there.
        client.post(serverUrl + "update_schedule", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The view is hidden before the callback runs, so a callback that shows a dialog
                // finds the progress view already gone.
                progress.setVisibility(View.GONE);
                callback.onSuccess(statusCode, headers, responseString, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progress.setVisibility(View.GONE);
                callback.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
