package com.teltalio.p2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the outside P2P lending platform that the app hands its merchants over to
 * (BaseApplication.mP2P). It is not the platform: without an account it "registers" one for the
 * customer and answers RESULT_OK with extra "p2pAccountID" (request code 0); with an account it
 * shows the platform's page for that account.
 */
public class P2PPlatform {

    public void start(String customerID, String p2pAccountID, String serverIP, Activity activity) {
        Intent intent = new Intent(activity, PlatformActivity.class);
        intent.putExtra("customerID", customerID);
        intent.putExtra("serverIP", serverIP);
        if (p2pAccountID == null || p2pAccountID.length() == 0) {
            activity.startActivityForResult(intent, 0);
        } else {
            intent.putExtra("p2pAccountID", p2pAccountID);
            activity.startActivity(intent);
        }
    }

    public static class PlatformActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String account = getIntent().getStringExtra("p2pAccountID");
            if (account == null) {
                setResult(RESULT_OK, new Intent().putExtra("p2pAccountID", "P2P" + getIntent().getStringExtra("customerID")));
                finish();
                return;
            }
            TextView tv = new TextView(this);
            tv.setText("P2P账户: " + account);
            setContentView(tv);
        }
    }
}
