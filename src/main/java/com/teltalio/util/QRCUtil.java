/*
 * Bitmap helpers: one renders text as a black-on-white QR code bitmap of the requested size, the
 * other paints a bitmap with rounded corners into an ImageView.
 */
package com.teltalio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCUtil {

    /** 生成二维码图片，失败时返回 null */
    public static Bitmap CreateQRCCode(String content, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            // Row-major pixel array: pixel (x, y) sits at y*width+x, so (2,1) in a 10-wide image
            // sits at 12.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            LogUtil.log("QRCUtil", "二维码生成失败:" + e.getMessage());
            return null;
        }
    }

    /** 以圆角显示图片 */
    public static void rectRoundBitmap(Context context, Bitmap bitmap, ImageView imageView, int radius) {
        // Same size as the source; ARGB_8888 keeps the cut-off corners transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP shader maps the source pixel for pixel onto the rounded rectangle, which
        // covers the whole bitmap, so only the corners are clipped.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        // The source bitmap is left unchanged; the view gets the new copy.
        imageView.setImageBitmap(output);
    }
}
