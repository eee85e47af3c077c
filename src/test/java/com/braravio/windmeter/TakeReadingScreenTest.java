/*
 * Robolectric tests of the reading screen. Each test first resets singletons and completes setup
 * through AppTestSupport, so a started MainActivity lands on TakeReadingFragment. choose() drives
 * the round trip that a display block uses to change its measurement: a click starts
 * SelectActivity for a result, a list row is picked, and the result is handed back. Other tests
 * check the delayed not-connected dialog and the nearby-devices permission banner.
 */
package com.braravio.windmeter;

import static com.braravio.windmeter.AppTestSupport.click;
import static com.braravio.windmeter.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.activities.MainActivity;
import com.braravio.windmeter.ui.activities.SelectActivity;
import com.braravio.windmeter.ui.fragments.TakeReadingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TakeReadingScreenTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.finishSetup();
    }

    /** Taps a display block, picks the list row at position in the select screen and comes back. */
    private static void choose(MainActivity activity, int block, int position) {
        click(activity, block);
        // Robolectric only records the start request and does not launch SelectActivity. The test
        // therefore builds that activity from the recorded intent and feeds its result back by
        // hand.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectActivity.class.getName(), request.intent.getComponent().getClassName());
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, request.intent).setup().get();
        ListView list = select.findViewById(R.id.measured_list);
        // performItemClick needs a row view, so the adapter builds the one for that position. The
        // position is passed both as the position and as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(select.isFinishing());
        // receiveResult finds the pending request by its intent and delivers the select screen's
        // result code and data to the activity, as if it had returned. idle() then lets the screen
        // apply the choice.
        shadowOf(activity).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachBlockShowsTheChosenMeasurementAndKeepsIt() {
        MainActivity activity = AppTestSupport.start();
        assertEquals("SPEED /MPH", text(activity, R.id.speedText));

        choose(activity, R.id.speedHolder, 1);
        // Row 1 in the speed block turns its label into direction, with the magnetic declination
        // setting upper-cased as the unit.
        assertEquals("DIRECTION /" + PreferencesHelper.getMagneticDeclination().toUpperCase(), text(activity, R.id.speedText));
        // The stored value for the first block equals the list position picked.
        assertEquals(1, PreferencesHelper.getFirstData(activity));

        choose(activity, R.id.humidityHolder, 19);
        assertEquals("DELTA T /Fahrenheit", text(activity, R.id.humidityTxt));
        // Row 19 is saved as 18 here, so for the fifth block the stored value and the list
        // position differ by one.
        assertEquals(18, PreferencesHelper.getFifthData(activity));

        // A new activity must read the saved choice back, so the label survives a restart.
        MainActivity later = AppTestSupport.start();
        assertTrue(AppTestSupport.shown(later) instanceof TakeReadingFragment);
        assertEquals("DELTA T /Fahrenheit", text(later, R.id.humidityTxt));
    }

    @Test
    public void theNotConnectedPromptComesTwoSecondsIntoTheScreenButNotOnceItIsLeft() {
        MainActivity activity = AppTestSupport.start();
        // Leaving for the history screen, then waiting three seconds, must bring no dialog while
        // that screen is shown.
        click(activity, R.id.btnHistory);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowAlertDialog.getLatestDialog());

        // Going back to the reading screen must bring the dialog up. The test only proves that it
        // shows within three seconds of returning.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingNearbyDevicesPermissionShowsTheBannerThatOpensTheAppsSettings() {
        // Only location is granted, so the Bluetooth scan and connect permissions are missing, and
        // the banner must be visible with its text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = AppTestSupport.start();
        View banner = activity.findViewById(R.id.no_permissions_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(activity.getString(R.string.need_nearby_devices_permission), text(activity, R.id.no_permissions_text));

        banner.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The banner opens this app's details page in system settings, addressed by a package:
        // URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.braravio.windmeter", settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        TakeReadingFragment fragment = (TakeReadingFragment) AppTestSupport.shown(activity);
        // After the permissions are granted, the fragment's result callback is called directly
        // with request code 100. Each result is 0, the value of PERMISSION_GRANTED.
        fragment.onRequestPermissionsResult(100, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                new int[]{0, 0});
        // A granted result must hide the banner on the same view that was checked as visible.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
