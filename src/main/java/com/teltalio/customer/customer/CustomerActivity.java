/*
 * Hosts an InputMoneyFragment in a container built in code. It receives the entered amount through
 * the fragment's completion callback and answers with a toast asking the merchant to collect that
 * amount.
 */
package com.teltalio.customer.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.teltalio.customer.customer.fragment.InputMoneyFragment;
import com.teltalio.customer.permission.type.FragmentPermissionController;

/**
 * 收款（主界面第一个标签）：输入金额，确认后提示商户向顾客收取该金额
 */
public class CustomerActivity extends FragmentPermissionController implements InputMoneyFragment.OnCompeleteLisener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // generateViewId gives the code-built container a unique id, which the fragment
        // transaction needs in order to place the fragment.
        container.setId(View.generateViewId());
        setContentView(container);
        InputMoneyFragment fragment = new InputMoneyFragment();
        fragment.setListener(this);
        // The fragment gets this activity as its listener before it is added, so the callback is
        // in place by the time the fragment can report an amount.
        getFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
    }

    @Override
    public void onCompelete(String amount) {
        showToast("请向顾客收款 \u00A5" + amount);
    }
}
