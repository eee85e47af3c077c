/*
 * Checks where the app lands on start under Robolectric. A fresh MainActivity shows the setup
 * fragment in R.id.root with the title "Setup". Once the first-run flag is cleared, a second
 * MainActivity opens the reading screen instead.
 */
package com.braravio.windmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.activities.MainActivity;
import com.braravio.windmeter.ui.fragments.InitialFragment;
import com.braravio.windmeter.ui.fragments.TakeReadingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsSetupThenLaterStartsShowTakeReading() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper runs work posted to the main thread, such as pending fragment
        // transactions, so the lookups below see what the activity put in R.id.root.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof InitialFragment);
        assertEquals("Setup", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // The flag is changed between two launches in the same test. This checks that MainActivity
        // picks the fragment from the flag as it stands when it starts.
        PreferencesHelper.setFirstRun(false);
        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.getSupportFragmentManager().findFragmentById(R.id.root) instanceof TakeReadingFragment);
    }
}
