/*
 * Writes a bitmap to a path as PNG; the quality value 100 has no effect on this lossless format,
 * and I/O failures are logged and return false.
 */
package com.teltalio.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BMapUtil {

    /** 保存为 PNG 文件 */
    public static boolean saveAsFile(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.log("BMapUtil", "图片保存失败:" + e.getMessage());
            return false;
        }
    }
}
