/*
 * Static string helpers: a null-or-empty check, a check for an 11-digit number starting with 1 and
 * then 3 to 9, and a generator of random uppercase hex strings.
 */
package com.teltalio.util;

import java.util.Random;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 大陆手机号码：11位，以1开头，第二位3到9
     */
    public static boolean isPhoneNumber(String str) {
        return str != null && str.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 生成n位随机十六进制字符串
     */
    public static String getHexString(int n) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Each step adds one digit 0-15 as one uppercase hex character, so n=3 gives something
            // like "A0F", and n<=0 gives an empty string.
            sb.append(Integer.toHexString(random.nextInt(16)).toUpperCase());
        }
        return sb.toString();
    }
}
