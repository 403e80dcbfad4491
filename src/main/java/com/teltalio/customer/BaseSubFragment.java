/*
 * Abstract fragment base. onCreateView inflates the subclass layout into view without attaching it
 * to the container, then calls init, so init can find child views through view. showMsg shows a
 * short toast for non-empty text.
 */
package com.teltalio.customer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 界面片段基类：加载 getLayoutId() 的布局后调用 init()
 */
public abstract class BaseSubFragment extends Fragment {
    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(getLayoutId(), container, false);
        init();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    protected void showMsg(String msg) {
        // Null or empty text shows nothing.
        if (msg != null && msg.length() > 0) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
