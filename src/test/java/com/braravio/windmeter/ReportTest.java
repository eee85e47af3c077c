/*
 * Drives the report screen that ItemFragment shows for a new reading, under Robolectric with a
 * StandInServer receiving posts. Each test loads a fixed ItemRecord into MainActivity through
 * openNewReport, taps controls by id, and then checks three things: the screen text, the row
 * DBAdapter holds for TIME, and the reports the server received. setUp starts the server before
 * the activity and makes records public, so a save is posted unless a test switches the toggle
 * off. tearDown stops the server. save() waits for Share to appear, the sign that the screen has
 * moved from new to saved.
 */
package com.braravio.windmeter;

import static com.braravio.windmeter.AppTestSupport.click;
import static com.braravio.windmeter.AppTestSupport.idle;
import static com.braravio.windmeter.AppTestSupport.idleUntil;
import static com.braravio.windmeter.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braravio.standin.StandInServer;
import com.braravio.windmeter.database.DBAdapter;
import com.braravio.windmeter.entities.ItemMore;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.activities.MainActivity;
import com.braravio.windmeter.ui.activities.MoreActivity;
import com.braravio.windmeter.ui.fragments.FragmentDescription;
import com.braravio.windmeter.ui.fragments.ItemFragment;
import com.braravio.windmeter.ui.fragments.WebViewFragment;
import com.braravio.windmeter.ui.widgets.CountingEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The new report screen that a finished reading opens: edits, more data, save (posted when public),
 * delete, share and view on map, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Every report here uses this time, and DBAdapter.getRecord looks the saved row up by it.
     */
    private static final long TIME = 1765962000000L;
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        server = AppTestSupport.startServer();
        AppTestSupport.finishSetup();
        // Public records are the setting for these tests, which is why the make-public toggle
        // starts checked.
        PreferencesHelper.setPrivateRecord(RuntimeEnvironment.getApplication(), false);
        activity = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /** Opens a new report as the end of a reading does: 5 m/s, gust 8 m/s, from the north-west. */
    private ItemFragment openNewReport() {
        return openNewReport(20f);
    }

    /**
     * celsius is stored as given and the screen converts it to the chosen unit. The last
     * temperature test passes Float.MAX_VALUE for a report with no temperature.
     */
    private ItemFragment openNewReport(float celsius) {
        ItemRecord record = new ItemRecord();
        record.setTime(TIME);
        record.setSpeed(5f);
        record.setGust(8f);
        record.setLull(3f);
        record.setDirection(315f);
        record.setTemperature(celsius);
        record.setPressure(1013f);
        record.setHumidity(50f);
        record.setDeviceDescription("v2");
        // ITEM_NEW opens the record as an unsaved report, which shows Save and not Share until it
        // is saved.
        activity.loadFragment(ItemFragment.instance(true, record, ItemFragment.ITEM_NEW));
        idle();
        return (ItemFragment) shown(activity);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void back() {
        click(activity, R.id.btnArrow);
    }

    private void save() {
        click(activity, R.id.btnSave);
        // The wait ends when Share shows, the saved state of the screen. A fixed idle could end
        // before the save completes.
        idleUntil(() -> activity.findViewById(R.id.btnShare).isShown());
    }

    @Test
    public void newReportKeepsEditsAndAPublicSaveIsPostedWithItsLink() {
        openNewReport();
        assertTrue(((ToggleButton) activity.findViewById(R.id.make_public_toggle)).isChecked());

        // Each holder opens an editor, and the edited value is checked on the report after back
        // returns to it.
        click(activity, R.id.directionHolder);
        ((SeekBar) activity.findViewById(R.id.seekbar_direction)).setProgress(90);
        back();
        assertEquals("E", text(R.id.direction));

        click(activity, R.id.avgHolder);
        // 5 m/s is 11.18 mph, and plus moves up to the next whole value, 12.0.
        click(activity, R.id.speed_plus);
        back();
        assertEquals("12.0", text(R.id.speed));

        click(activity, R.id.tempHolder);
        // 20 C shows as 68.0 F, and plus gives 69.0, the value the density check below works from.
        click(activity, R.id.temp_plus);
        back();
        assertEquals("69.0", text(R.id.temp));

        click(activity, R.id.ln_add_description);
        assertTrue(shown(activity) instanceof FragmentDescription);
        ((CountingEditText) activity.findViewById(R.id.postMessage)).setText("Gusty at the point");
        back();
        assertEquals("Gusty at the point", text(R.id.description));

        click(activity, R.id.more);
        Intent more = shadowOf(activity).getNextStartedActivity();
        // The shadow only records the More intent, so the test builds MoreActivity from it by hand
        // to read its rows.
        MoreActivity moreActivity = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        ListView rows = moreActivity.findViewById(R.id.list);
        String density = null;
        // Rows are matched by their localized label, so the check does not depend on row order.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ItemMore row = (ItemMore) rows.getAdapter().getItem(i);
            if (row.getLeftText().equals(activity.getString(R.string.air_density))) {
                density = row.getRightText();
            }
        }
        // 1013 hPa at 20.6 C (69 F): 101300 / (293.7 * 287.058) = 1.20 kg/m3, 0.0750 lb/ft3.
        assertEquals(0.0750, Double.parseDouble(density.split(" ")[0]), 0.0005);

        save();
        ItemRecord saved = DBAdapter.getRecord(activity, TIME);
        // The link and report id 1 come from the server's answer to the first post in this test.
        assertEquals(server.address() + "/onsitereports/?id=1", saved.getLink());
        // The narrative uses the edited values: speed 12.0 mph, gust 8 m/s shown as 17.9 mph, and
        // 90 degrees shown as E.
        assertEquals("Wind 12.0 mph gusting 17.9 mph from E", saved.getNarrative());
        assertEquals(1, saved.getReport_id());
        assertEquals(90f, saved.getDirection(), 0.01);
        assertEquals("Gusty at the point", server.reports().get(1).get("note").getAsString());
        assertTrue(activity.findViewById(R.id.btnViewOnMap).isShown());
    }

    @Test
    public void aReportMadePrivateStaysPrivateThroughAnEditAndIsNotPosted() {
        openNewReport();
        // The answer to the Bluetooth prompt that the report screen raised arrives on it.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // Answering the enable request as cancelled lets the test go on with the report screen
        // still shown.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        idle();

        ((ToggleButton) activity.findViewById(R.id.make_public_toggle)).performClick();
        // A trip to the description screen and back must not reset the toggle to the public
        // default.
        click(activity, R.id.ln_add_description);
        back();
        assertFalse(((ToggleButton) activity.findViewById(R.id.make_public_toggle)).isChecked());
        save();
        // The extra idle gives a post time to arrive before the check that none did.
        idle(300);
        assertTrue(server.reports().isEmpty());
        assertNull(DBAdapter.getRecord(activity, TIME).getLink());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.this_report_is_private).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnViewOnMap).getVisibility());
    }

    @Test
    public void temperaturePlusGoesToTheNextWholeValueBelowZeroAsAboveIt() {
        PreferencesHelper.setTempUnit(PreferencesHelper.CELSIUS);
        // -3.5 C with plus goes up to -3.0, the next whole value, not to -4.0 or -2.5.
        openNewReport(-3.5f);
        click(activity, R.id.tempHolder);
        click(activity, R.id.temp_plus);
        assertEquals("-3.0", text(R.id.temp));
        back();

        PreferencesHelper.setTempUnit(PreferencesHelper.FAHRENHEIT);
        openNewReport(-21.5f);
        click(activity, R.id.tempHolder);
        // -21.5 C is -6.7 F, from -21.5 × 1.8 + 32.
        assertEquals("-6.7", text(R.id.temp));
        // Each value goes through Celsius and back, so 0 F may show as -0.0.
        for (int shown = -6; shown <= 2; shown++) {
            click(activity, R.id.temp_plus);
            // A delta of 0 still treats -0.0 as equal to 0, because the difference between them is
            // zero.
            assertEquals(shown, Float.parseFloat(text(R.id.temp)), 0.0);
        }
        back();

        // A report without a temperature starts the buttons from 0 C, shown as 32 F.
        openNewReport(Float.MAX_VALUE);
        click(activity, R.id.tempHolder);
        assertEquals("32.0", text(R.id.temp));
    }

    @Test
    public void anEditScreenThatTheSystemRebuildsStillHasTheReport() {
        // The activity is built through a controller so that recreate can rebuild it as the system
        // would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openNewReport();
        click(activity, R.id.directionHolder);
        // The activity field is replaced so text() and the lookups below search the rebuilt views.
        // The seekbar must still hold the record's 315 degrees.
        activity = controller.recreate().get();
        idle();
        assertEquals(315, ((SeekBar) activity.findViewById(R.id.seekbar_direction)).getProgress());

        back();
        click(activity, R.id.ln_add_description);
        activity = controller.recreate().get();
        idle();
        assertTrue(shown(activity) instanceof FragmentDescription);
    }

    @Test
    public void deletingAPostedReportRemovesItHereAndOnTheServer() {
        openNewReport();
        save();
        assertEquals(1, server.reports().size());
        click(activity, R.id.btnTrash);
        // Deletion reaches the server asynchronously, so the test waits for the server's list to
        // empty.
        idleUntil(() -> server.reports().isEmpty());
        assertTrue(server.reports().isEmpty());
        assertTrue(DBAdapter.getAllRecords(activity).isEmpty());
    }

    @Test
    public void aPostedReportIsSharedAsTextAndViewedOnTheWeb() {
        openNewReport();
        save();
        ItemRecord saved = DBAdapter.getRecord(activity, TIME);

        click(activity, R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Shared text is the narrative, a space, and then the link.
        assertEquals(saved.getNarrative() + " " + saved.getLink(), share.getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.btnViewOnMap);
        AlertDialog viewOnMap = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With no partner app installed, the positive button starts an app store details link for
        // it.
        viewOnMap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.windalert.android", shadowOf(activity).getNextStartedActivity().getDataString());

        click(activity, R.id.btnViewOnMap);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(shown(activity) instanceof WebViewFragment);
        assertEquals(server.address() + "/onsitereports/?id=1", shadowOf((WebView) shown(activity).getView()).getLastLoadedUrl());

        // Back from the web page, the report is still the saved one: no Save, and Trash deletes the
        // server copy too.
        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.btnShare).isShown());
        assertFalse(activity.findViewById(R.id.btnSave).isShown());
        assertEquals(1, DBAdapter.getAllRecords(activity).size());
        click(activity, R.id.btnTrash);
        idleUntil(() -> server.reports().isEmpty());
        assertTrue(server.reports().isEmpty());
    }

    @Test
    public void viewOnMapOpensThePartnerAppOfThePrimaryActivityWhenItIsInstalled() {
        // With kite as the primary activity, View on Map looks for the matching partner package.
        // Registering a launcher activity for it makes it count as installed, so the partner is
        // started at once with no dialog.
        PreferencesHelper.setPrimaryActivity("kite");
        ComponentName partner = new ComponentName("com.windalert.android.ikitesurf", "com.windalert.android.activity.SplashActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(partner);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(partner, launcher);
        openNewReport();
        save();
        click(activity, R.id.btnViewOnMap);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(partner, opened.getComponent());
        // The extra key is checked spelled exactly as the app sends it.
        assertTrue(opened.getBooleanExtra("setOnsiteRportMode", false));
    }
}
