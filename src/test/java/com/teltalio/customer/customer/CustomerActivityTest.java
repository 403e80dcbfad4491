/*
 * Drives CustomerActivity's on-screen keypad by clicking keys by their label, and reads the amount
 * field after each sequence. The confirm key either toasts the amount to collect or rejects an
 * amount that is not above zero.
 */
package com.teltalio.customer.customer;

import static com.teltalio.TestUtil.clickText;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest {
    private CustomerActivity activity;
    private View root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        root = activity.findViewById(R.id.keyboard);
    }

    /**
     * '<' stands for the 删除 key. The amount text is read once all keys are pressed.
     */
    private String type(String keys) {
        for (char c : keys.toCharArray()) {
            clickText(root, c == '<' ? "删除" : String.valueOf(c));
        }
        return ((TextView) activity.findViewById(R.id.money)).getText().toString();
    }

    @Test
    public void confirmedAmountIsHandedToTheMerchant() {
        assertEquals("12.5", type("12.5"));
        clickText(root, "确定");
        assertEquals("请向顾客收款 \u00A512.5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountRules() {
        clickText(root, "确定");
        assertEquals("金额必须大于0!", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0", type("0.0"));
        clickText(root, "确定");
        assertEquals("金额必须大于0!", ShadowToast.getTextOfLatestToast());
        // Starting from "0.0", typing 5 gives "0.05". The point and the 7 are refused because a
        // second point and a third decimal are not accepted.
        assertEquals("0.05", type("5.7"));

        // R.id.del empties the field. A leading 0 is then replaced by the next digit, so "05"
        // reads "5".
        activity.findViewById(R.id.del).performClick();
        assertEquals("", type(""));
        assertEquals("5", type("05"));
        // Six deletes clear "5" and five nines are accepted. A sixth 9 is refused with the
        // too-large toast, and one delete leaves "9999".
        assertEquals("99999", type("<<<<<<99999"));
        assertEquals("99999", type("9"));
        assertEquals("输入金额过大", ShadowToast.getTextOfLatestToast());
        assertEquals("9999", type("<"));
    }
}
