/*
 * Shows a keypad-driven amount entry screen. The keyboard view reports each keystroke through
 * onKeyBoardClick, which mirrors the typed text into the amount label and stores it. ok then
 * checks that amount and passes the string to the registered completion listener. reset, run on
 * every resume and by the delete button, relies on the views looked up in init.
 */
package com.teltalio.customer.customer.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.customer.BaseSubFragment;
import com.teltalio.customer.R;
import com.teltalio.payplugin.view.InputMoneyKeyBoard19;
import com.teltalio.payplugin.view.KeyBoard19AndShou;
import com.teltalio.util.StringUtil;

public class InputMoneyFragment extends BaseSubFragment implements KeyBoard19AndShou.KeyBoradListener, View.OnClickListener {
    private InputMoneyKeyBoard19 mKeyBoradView = null;
    private String amountStr;//输入金额

    private TextView tvPayMoney;
    @Override
    protected void init() {

        mKeyBoradView = (InputMoneyKeyBoard19) view.findViewById(R.id.keyboard);
        tvPayMoney = (TextView) view.findViewById(R.id.money);
        view.findViewById(R.id.del).setOnClickListener(this);
        mKeyBoradView.setListener(this);
    }

    private void reset() {
        tvPayMoney.setText("");
        mKeyBoradView.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        reset();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inputmoney;
    }

    /**
     * Empty input clears the label but leaves amountStr as it was. Otherwise the label and
     * amountStr both take the new text, so typing "12.5" shows and stores "12.5".
     */
    public void onKeyBoardClick(String inputStr, String resultString) {
        if (StringUtil.isEmpty(inputStr)) {
            tvPayMoney.setText("");
        } else {
            amountStr = inputStr;
            tvPayMoney.setText(inputStr);
        }
    }

    /**
     * Parses amountStr first and falls back to value when that throws, for example on null or
     * non-numeric text; if both fail, money stays 0. It rejects the amount when money is not
     * positive or the label is blank ("0" or an empty label both show the message). Otherwise it
     * passes amountStr, not the parsed number, to the listener.
     */
    public void ok(Object value) {
        double money = 0;
        try {
            money = Double.parseDouble(amountStr);
        } catch (Exception e) {
            try {
                money = Double.parseDouble(value.toString());
            } catch (Exception e2) {

            }

        }
        if (money <= 0 || StringUtil.isEmpty(tvPayMoney.getText().toString().trim())) {
            showMsg("金额必须大于0!");
            return;
        }
        if (listener != null)
            listener.onCompelete(amountStr);
    }

    public void cancel() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.del) {
            reset();
        }
    }

    /**
     * Callback that receives the confirmed amount as text.
     */
    public interface OnCompeleteLisener {
        void onCompelete(String amount);
    }

    private OnCompeleteLisener listener;

    public void setListener(OnCompeleteLisener listener) {
        this.listener = listener;
    }

    public void showToast() {
        Toast.makeText(getActivity(), "输入金额过大", Toast.LENGTH_SHORT).show();
    }

}
