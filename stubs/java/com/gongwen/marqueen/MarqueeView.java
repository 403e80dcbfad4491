package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * Small replacement for the marquee library's view (not served by any registry): a ViewFlipper
 * that shows the factory's item views one after another, flipping every interval milliseconds.
 */
public class MarqueeView extends ViewFlipper {
    private MarqueeFactory<? extends View, ?> factory;

    public MarqueeView(Context context) {
        super(context);
        setInterval(3000);
    }

    public void setInterval(int interval) {
        setFlipInterval(interval);
    }

    public void setMarqueeFactory(MarqueeFactory<? extends View, ?> factory) {
        this.factory = factory;
        factory.attach(this);
        refresh();
    }

    void refresh() {
        stopFlipping();
        removeAllViews();
        for (View view : factory.getMarqueeViews()) {
            addView(view);
        }
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
