package com.tordeza.merchantapp.shang.util;

import android.os.StrictMode;

public class Obj_MainThread {
    /**
     * Lets network calls run on the main thread instead of failing there.
     */
    public static void mainThreadError() {
        // Replaces the calling thread's whole policy, dropping any checks set earlier.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}
