/*
 * Shares a web page to WeChat without showing a screen of its own. launch packs the share fields
 * into Intent extras. onCreate registers the app id, builds a webpage message with a title, a
 * description and an optional thumbnail, sends it and finishes at once. If the WeChat client is
 * not installed, it shows a toast and finishes without sending.
 */
package com.teltalio.customer.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：type 为 "wechatShare0" 时分享给好友，"wechatShare1" 时分享到朋友圈
 */
public class ShareModelActivity extends Activity {

    public static void launch(Context context, String text, String url, String type, String title, String imagePath,
                              String appId, String appKey) {
        Intent intent = new Intent(context, ShareModelActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("appId", appId);
        intent.putExtra("appKey", appKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String appId = intent.getStringExtra("appId");
        // The app id from the extras is used both to create and to register the API object; true
        // turns on the SDK's signature check.
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = intent.getStringExtra("url");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        String title = intent.getStringExtra("title");
        // An absent or empty title falls back to the text, which then appears as both title and
        // description.
        msg.title = title == null || title.length() == 0 ? intent.getStringExtra("text") : title;
        msg.description = intent.getStringExtra("text");
        // When the image path cannot be decoded the bitmap is null, and the message is sent
        // without a thumbnail.
        Bitmap image = BitmapFactory.decodeFile(intent.getStringExtra("imagePath"));
        if (image != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The thumbnail is scaled to 120x120 pixels regardless of aspect ratio and
            // PNG-encoded; PNG is lossless, so the quality value 100 has no effect.
            Bitmap.createScaledBitmap(image, 120, 120, true).compress(Bitmap.CompressFormat.PNG, 100, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only the exact type "wechatShare1" posts to the timeline; any other value, including
        // null, sends to a chat session.
        req.scene = "wechatShare1".equals(intent.getStringExtra("type"))
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        // Finishes right after sendReq, so this activity never waits for the share result.
        finish();
    }
}
