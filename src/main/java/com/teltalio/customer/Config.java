/*
 * Global screen width and height in pixels, filled once by BaseApplication.onCreate and zero
 * before that.
 */
package com.teltalio.customer;

public class Config {
    public static int _ScreenWidth;
    public static int _ScreenHeight;
}
