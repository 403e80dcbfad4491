/*
 * Singleton wrapper around the platform TextToSpeech. initData creates the engine once with the
 * application context, and onInit switches it to Chinese when the engine reports success;
 * otherwise onInit logs the status.
 */
package com.teltalio.speechmanager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.teltalio.util.LogUtil;

import java.util.Locale;

/**
 * 语音助手：系统的 TextToSpeech，中文播报
 */
public class SpeechManager implements TextToSpeech.OnInitListener {
    private static SpeechManager instance;
    private Context context;
    private TextToSpeech tts;

    public static synchronized SpeechManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void initData() {
        if (tts == null) {
            // Repeat calls reuse the existing engine; the language is set only later, in the
            // asynchronous onInit.
            tts = new TextToSpeech(context, this);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.CHINESE);
        } else {
            LogUtil.log("SpeechManager", "语音初始化失败:" + status);
        }
    }
}
