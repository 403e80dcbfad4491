/*
 * Plain holder for one bottom-bar button: its view id, label and icon drawable id, kept in public
 * mutable fields.
 */
package com.teltalio.customer;

/**
 * 主界面底部的功能按钮
 */
public class App {
    public int id;
    public String name;
    public int iconId;

    public App(int id, String name, int iconId) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
    }
}
