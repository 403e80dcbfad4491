/*
 * Starts the app under Robolectric as a device launcher would, then prints its first screen. It
 * resolves the package's MAIN/LAUNCHER activity through the package manager and builds and sets up
 * that activity with the same intent. It lets queued main-thread work run for about two seconds.
 * It then prints the activity's class and title, each tab button with its checked state, and the
 * tab host's current tab.
 */
package com.teltalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltalio.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (its host here), not a test: builds the launcher activity the
 * way the launcher does and prints what its first screen shows. Run it as the README says, with
 * the server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Twenty rounds of sleeping and idling give work started during setup time to post its
        // results before the views are read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.main_radio);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            System.out.println("  tab button " + i + ": " + tab.getText() + (tab.isChecked() ? "  [selected]" : ""));
        }
        // This cast and the R.id.main_radio lookup assume the launcher activity is a TabActivity
        // with that radio group; any other start screen throws here.
        System.out.println("  current tab: " + ((TabActivity) activity).getTabHost().getCurrentTab());
    }
}
