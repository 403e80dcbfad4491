/*
 * Places a top-of-screen notice into a container, either as a single static row or as a rotating
 * marquee, and converts between notice types and their display sentences. A static instance is
 * reused while the same Context is passed. drawTopTextView shows only the first map of the list
 * and routes taps by type. drawTopMarqueeView creates the MarqueeView and a NoticeMF factory but
 * does not pass the list to them; callers reach both through the getters. Both draw methods store
 * the list and an id that getViewId later returns.
 */
package com.teltalio.customer.permission.topview;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.gongwen.marqueen.MarqueeView;
import com.teltalio.customer.R;
import com.teltalio.customer.permission.UpdateVersionController;
import com.teltalio.customer.permission.type.HomeTopShowType;
import com.teltalio.customer.permission.type.HomeTopShowType.HomeTopType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TopView {

    private HomeTopType topType = HomeTopType.NUll;
    private List<Map<HomeTopType, String>> maps;
    private Context context;
    private int id;
    private static TopView instance;//顶部提示控件
    private TextView textView;
    private MarqueeFactory<RelativeLayout, Map<HomeTopType, String>> marqueeFactory;
    private MarqueeView marqueeView;

    private NoticeMF.TopViewCancelListener listener;

    public TopView(Context context, NoticeMF.TopViewCancelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static TopView getInstance(Context context, NoticeMF.TopViewCancelListener listener) {
        // Contexts are compared by reference: a new Context replaces the instance along with its
        // listener. With the same Context, a different listener argument is ignored.
        if (instance == null || instance.context != context) {
            instance = new TopView(context, listener);
        }
        return instance;
    }

    public int drawTopTextView(List<Map<HomeTopShowType.HomeTopType, String>> maps, int viewId, ViewGroup containt,
                               RelativeLayout.LayoutParams textParams) {
        this.maps = maps;
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.home_top_adapter_item, null);
        mView.setLayoutParams(textParams);
        TextView textView = (TextView) mView.findViewById(R.id.topHint);
        containt.addView(mView);

        String hintStr = "";
        // maps must be non-empty, since get(0) is read. Only the first map is displayed, and
        // within it the last entry iterated supplies the type and hint.
        Iterator<Map.Entry<HomeTopType, String>> i = this.maps.get(0).entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<HomeTopType, String> entry = i.next();
            topType = entry.getKey();
            hintStr = entry.getValue();
        }

        textView.setText(getTopText(topType, hintStr));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topType is the field, read at tap time, so a later drawTopTextView call on the
                // same instance changes what an earlier row's tap does.
                switch (topType) {
                    case Permission:
                        listener.goPermissionManager(HomeTopShowType.HomeTopType.Permission);
                        break;
                    case Notyfication:
                        listener.goPermissionManager(HomeTopShowType.HomeTopType.Notyfication);
                        break;
                    case Update:
                        // Update taps start the version flow directly rather than going through
                        // the listener.
                        UpdateVersionController.getUpVersionController(context).updateVersion();
                        break;
                    default:
                        break;
                }
            }
        });
        mView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // this.maps is read at tap time, so the map handed back is the first of whichever
                // list was stored last.
                listener.topCancel(TopView.this.maps.get(0));
            }
        });
        // The id is stored and returned unchanged; the inflated row is never given this id.
        this.id = viewId;
        return id;
    }


    public int drawTopMarqueeView(List<Map<HomeTopType, String>> maps, int viewId, ViewGroup containt,
                                  RelativeLayout.LayoutParams params) {
        this.maps = maps;
        marqueeView = new MarqueeView(context);
        marqueeView.setBackgroundColor(context.getResources().getColor(R.color.home_top_hint));
        marqueeView.setLayoutParams(params);
        marqueeView.setInterval(5000);
        // This is a post-increment: the marquee gets viewId, and the stored and returned id is one
        // higher. For example, passing 10 sets id 10 on the view and returns 11, unlike
        // drawTopTextView, which returns its argument unchanged.
        marqueeView.setId(viewId++);
        containt.addView(marqueeView);
        marqueeFactory = new NoticeMF(context, listener);
        marqueeView.setMarqueeFactory(marqueeFactory);
        this.id = viewId;
        return id;
    }

    public MarqueeFactory<RelativeLayout, Map<HomeTopType, String>> getMarqueeFactory() {
        return marqueeFactory;
    }

    public MarqueeView getMarqueeView() {
        return marqueeView;
    }

    public int getViewId() {
        return id;
    }

    /**
     * Update and Notyfication always replace the hint with a fixed sentence. Permission replaces
     * it only for the camera and external-storage permission names; any other permission string is
     * returned raw. All other types return the hint unchanged.
     */
    public static String getTopText(HomeTopType homeTopType, String hintStr) {
        switch (homeTopType) {
            case Update:
                hintStr = "应用存在新版本,点击安装";
                break;
            case Permission:
                if (Manifest.permission.CAMERA.equals(hintStr)) {
                    hintStr = "前往授权管理中开启相机权限";
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(hintStr)
                        || Manifest.permission.READ_EXTERNAL_STORAGE.equals(hintStr)) {
                    hintStr = "前往授权管理中开启储存权限";
                }
                break;
            case Notyfication:
                hintStr = "前往通知管理中开启通知,否则接收不到推送消息";
                break;
            default:
                break;
        }
        return hintStr;
    }

    /**
     * This is the inverse of getTopText by exact match, so text must be non-null. Any other text,
     * including a raw permission name, gives NUll. It also accepts a location sentence that
     * getTopText never produces.
     */
    public static HomeTopType getTopType(String text) {
        HomeTopType t = HomeTopType.NUll;
        if (text.equals("应用存在新版本,点击安装")) {
            t = HomeTopType.Update;
        } else if (text.equals("前往通知管理中开启通知,否则接收不到推送消息")) {
            t = HomeTopType.Notyfication;
        } else if (text.equals("前往授权管理中开启相机权限")
                || text.equals("前往授权管理中开启定位权限")
                || text.equals("前往授权管理中开启储存权限")) {
            t = HomeTopType.Permission;
        }
        return t;
    }
}
