/*
 * Exercises MainActivity's first-run setup, its side menu and the Settings screen under
 * Robolectric, checking each choice both in its shown label and in PreferencesHelper. The setup
 * test skips finishSetup, so InitialFragment appears and the menu button leads on only once a
 * primary activity is chosen. The other tests call finishSetup first. Each choice screen is opened
 * by tapping a value row and closed by tapping an option, after which the screen that opened it is
 * expected back with the new label.
 */
package com.braravio.windmeter;

import static com.braravio.windmeter.AppTestSupport.click;
import static com.braravio.windmeter.AppTestSupport.idle;
import static com.braravio.windmeter.AppTestSupport.shown;
import static com.braravio.windmeter.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.braravio.weatherstationsdk.BleSelectionActivity;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.SensorConfigData;
import com.braravio.windmeter.ui.activities.MainActivity;
import com.braravio.windmeter.ui.fragments.HistoryFragment;
import com.braravio.windmeter.ui.fragments.InitialFragment;
import com.braravio.windmeter.ui.fragments.OtherActivityDialogFragment;
import com.braravio.windmeter.ui.fragments.SelectSortOrderFragment;
import com.braravio.windmeter.ui.fragments.SettingsFragment;
import com.braravio.windmeter.ui.fragments.TakeReadingFragment;
import com.braravio.windmeter.ui.fragments.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SetupMenuSettingsTest {

    @Before
    public void setUp() throws Exception {
        // Only the reset runs here. Each test decides for itself whether to finish setup before
        // starting the activity.
        AppTestSupport.resetSingletons();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void setupKeepsEachChoiceAndNeedsAnActivityBeforeTheReadingScreen() {
        // The resource qualifier and the default locale are both US English, the case in which
        // Miles per hour is the expected starting unit.
        Locale.setDefault(Locale.US);
        MainActivity activity = start();
        assertEquals("Miles per hour", text(activity, R.id.speedUnitsValue));

        click(activity, R.id.speedUnitsValue);
        click(activity, R.id.knots);
        // After the longer idle the choice screen has closed and setup is shown again, so the
        // label can be read.
        idle(400);
        assertTrue(shown(activity) instanceof InitialFragment);
        assertEquals("Knots", text(activity, R.id.speedUnitsValue));

        click(activity, R.id.directionDisplayValue);
        click(activity, R.id.degrees);
        idle(400);
        assertEquals("Degrees", text(activity, R.id.directionDisplayValue));

        // Without a primary activity, the menu button raises a dialog and setup stays on screen.
        click(activity, R.id.btnMenu);
        Dialog noActivity = ShadowDialog.getLatestDialog();
        assertTrue(noActivity.isShowing());
        assertTrue(shown(activity) instanceof InitialFragment);

        click(activity, R.id.primaryActivityValue);
        click(activity, R.id.kite);
        idle(400);
        assertEquals("Kite", text(activity, R.id.primaryActivityValue));
        // Picking an activity must not undo the speed unit chosen earlier.
        assertEquals("Knots", text(activity, R.id.speedUnitsValue));

        click(activity, R.id.btnMenu);
        assertTrue(shown(activity) instanceof TakeReadingFragment);
        // Finishing setup clears the first-run flag.
        assertFalse(PreferencesHelper.IS_FIRST_RUN);
        // Setup gives the button back to the menu: a tap opens no further screen.
        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
        click(activity, R.id.btnMenu);
        assertEquals(screens, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void menuOpensEachScreenAndTheConfiguredPages() {
        AppTestSupport.finishSetup();
        // The FAQ address is written straight into the preferences file, while the other pages'
        // addresses come from string resources.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_Windmeter", Context.MODE_PRIVATE).edit()
                .putString(SensorConfigData.HELP_FAQ, "https://help.test/faq").commit();
        MainActivity activity = start();
        assertEquals("1.0", text(activity, R.id.tvVersion));

        click(activity, R.id.btnSettings);
        assertTrue(shown(activity) instanceof SettingsFragment);
        click(activity, R.id.btnHistory);
        assertTrue(shown(activity) instanceof HistoryFragment);
        click(activity, R.id.btnReading);
        assertTrue(shown(activity) instanceof TakeReadingFragment);

        // pages and urls are parallel arrays: the button at index i must load the address at index
        // i.
        int[] pages = {R.id.btnHelpFAQ, R.id.btnGetWindMeter, R.id.btnCompatibleApps, R.id.btnDeveloperInquiry, R.id.btnSupport};
        String[] urls = {"https://help.test/faq", activity.getString(R.string.get_wind_meter_url),
                activity.getString(R.string.compatible_apps_url), activity.getString(R.string.developer_inquiry_url),
                activity.getString(R.string.support_url)};
        for (int i = 0; i < pages.length; i++) {
            click(activity, pages[i]);
            assertTrue(shown(activity) instanceof WebViewFragment);
            assertEquals(urls[i], shadowOf((WebView) shown(activity).getView()).getLastLoadedUrl());
        }
    }

    @Test
    public void settingsStoreEachChoiceAndTheSortOrderApartFromTheSortField() {
        AppTestSupport.finishSetup();
        MainActivity activity = start();
        click(activity, R.id.btnSettings);
        // A fresh install shows Descending, with time as the sort field.
        assertEquals("Descending", text(activity, R.id.sortOrderValue));

        click(activity, R.id.sortOrderValue);
        assertTrue(shown(activity) instanceof SelectSortOrderFragment);
        // Opening the order screen leaves the field at its default, time.
        assertEquals("time", PreferencesHelper.getSortField());
        click(activity, R.id.ascending);
        idle(400);
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertEquals("Ascending", text(activity, R.id.sortOrderValue));
        assertEquals("ascending", PreferencesHelper.getSortOrder());
        // Back from a choice, Settings has its menu button and not the choice screen's left button.
        assertTrue(activity.findViewById(R.id.btnMenu).isShown());
        assertFalse(activity.findViewById(R.id.btnLeft).isShown());

        click(activity, R.id.sortFieldValue);
        click(activity, R.id.gust);
        idle(400);
        assertEquals("Gust", text(activity, R.id.sortFieldValue));
        // Choosing Gust as the field keeps the ascending order chosen before, because the field
        // and the order are stored apart.
        assertEquals("ascending", PreferencesHelper.getSortOrder());

        // Each pair is a value row and the option to pick on its choice screen, and every pick
        // must land back on Settings.
        int[][] rows = {{R.id.samplePeriodValue, R.id.s10}, {R.id.tempUnitsValue, R.id.txtCelsius},
                {R.id.pressureUnitsValue, R.id.txtMillibar}, {R.id.otherUnitsValue, R.id.txtMetric},
                {R.id.magneticDeclinationValue, R.id.trueNorth}, {R.id.speedUnitsValue, R.id.beaufort},
                {R.id.directionDisplayValue, R.id.degrees}};
        for (int[] row : rows) {
            click(activity, row[0]);
            click(activity, row[1]);
            idle(400);
            assertTrue(shown(activity) instanceof SettingsFragment);
        }
        assertEquals("10 seconds", text(activity, R.id.samplePeriodValue));
        // s10 is stored as 10 seconds, and beaufort is stored as bft.
        assertEquals(10, PreferencesHelper.getSamplePeriod());
        assertEquals("True North", text(activity, R.id.magneticDeclinationValue));
        assertEquals("bft", PreferencesHelper.getSpeedPrefUnit());

        // The back arrow of a choice screen also returns to Settings with the menu button.
        click(activity, R.id.speedUnitsValue);
        click(activity, R.id.btnArrow);
        idle(400);
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertTrue(activity.findViewById(R.id.btnMenu).isShown());
        click(activity, R.id.btnMenu);
        // The drawer slides in as the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // The bitmap is the window's size only so that draw has a target, and its pixels are never
        // checked.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        // The menu view's parent is the DrawerLayout, which must be open at the start edge.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.menu).getParent()).isDrawerOpen(Gravity.START));

        SwitchCompat privacy = activity.findViewById(R.id.privateSwitch);
        boolean wasPrivate = PreferencesHelper.isPrivateRecord();
        // The check compares against the value read before the click, so it holds whichever way
        // the switch started.
        privacy.performClick();
        assertEquals(!wasPrivate, PreferencesHelper.isPrivateRecord());

        click(activity, R.id.primaryActivityValue);
        click(activity, R.id.other);
        idle(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.otherActivityLayout).getVisibility());
        EditText other = activity.findViewById(R.id.otherActivityValue);
        other.setText("Paragliding");
        // setText is followed straight by the check, so the done action is what has to store the
        // name.
        other.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Paragliding", PreferencesHelper.getOtherActivity());

        click(activity, R.id.otherActivity);
        // The dialog is found by its tag on the fragment manager of the screen now shown.
        OtherActivityDialogFragment dialog = (OtherActivityDialogFragment) shown(activity).getFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getView().findViewById(R.id.value)).setText("Hang gliding");
        dialog.getView().findViewById(R.id.okBtn).performClick();
        idle();
        assertEquals("Hang gliding", PreferencesHelper.getOtherActivity());
        // Saving in the dialog also updates the text field on Settings.
        assertEquals("Hang gliding", other.getText().toString());

        click(activity, R.id.manualConnect);
        boolean selectorStarted = false;
        android.content.Intent next;
        // Every started intent is drained, because others may come before the selector. An intent
        // with no component never counts as a match.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            selectorStarted |= BleSelectionActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName());
        }
        assertTrue(selectorStarted);
    }
}
