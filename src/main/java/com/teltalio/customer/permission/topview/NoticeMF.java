/*
 * Builds the rows of the top-of-screen marquee. Each data item is a map whose entry supplies a
 * notice type and a raw hint, which TopView.getTopText turns into display text. The close button
 * hands the original map back to the listener. Tapping the text maps the displayed wording back to
 * a type through TopView.getTopType.
 */
package com.teltalio.customer.permission.topview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.teltalio.customer.R;
import com.teltalio.customer.permission.type.HomeTopShowType.HomeTopType;

import java.util.Iterator;
import java.util.Map;

public class NoticeMF extends MarqueeFactory<RelativeLayout, Map<HomeTopType, String>> {
    private LayoutInflater inflater;
    private TopViewCancelListener listener;
    /**
     * Shared across all generated rows and overwritten by each call, so it reflects only the most
     * recently built item.
     */
    HomeTopType topType=HomeTopType.NUll;

    public NoticeMF(Context mContext, TopViewCancelListener listener) {
        super(mContext);
        inflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }

    @Override
    public RelativeLayout generateMarqueeItemView(final Map<HomeTopType, String> data) {
        RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.home_top_adapter_item, null);
        String hintStr = "";
        Iterator<Map.Entry<HomeTopType, String>> i = data.entrySet().iterator();
        // If a map holds several entries, the last one iterated wins. An empty map keeps the
        // previous row's type and leaves the hint empty.
        while (i.hasNext()) {
            Map.Entry<HomeTopType, String> entry = i.next();
            topType = entry.getKey();
            hintStr = entry.getValue();
        }

        final TextView hint = (TextView) mView.findViewById(R.id.topHint);
        hint.setText(TopView.getTopText(topType, hintStr));
        mView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.topCancel(data);
            }
        });

        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type comes from the visible text, so any hint that getTopType does not
                // recognise resolves to NUll.
                listener.goPermissionManager(TopView.getTopType(hint.getText().toString()));
            }
        });
        return mView;
    }

    public interface TopViewCancelListener {
        void topCancel(Map<HomeTopType, String> data);

        void goPermissionManager(HomeTopType homeTopType);
    }
}
