/*
 * Turns text into a QR code bitmap. The size comes from the screen density of the held Context,
 * and ZXing's module matrix is copied into pixels one by one.
 */
package com.tordeza.merchantapp.shang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class Obj_EncodeQrCode {
    private final Context context;

    public Obj_EncodeQrCode(Context context) {
        this.context = context;
    }

    /**
     * Encodes the text as a black on white QR code about 250dp square; null if it can't be encoded.
     */
    public Bitmap generateQRCode(String text) {
        // 250dp in pixels: at density 2.0 this is 500, so the code is requested at 500 by 500.
        int size = (int) (250 * context.getResources().getDisplayMetrics().density);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // A row-major ARGB array, the layout createBitmap expects: the pixel at column x, row
            // y sits at y * width + x.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
