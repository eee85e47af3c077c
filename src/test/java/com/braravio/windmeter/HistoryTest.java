/*
 * Checks the history screen under Robolectric. Three stored readings are listed sorted by average
 * speed, two of them are selected, exported to a CSV shared through a file provider and then
 * deleted, and the one left is opened read-only. setUp seeds the database and the sort preferences
 * before the test starts MainActivity, so the list shows the seeded rows in that order once it
 * loads. Rows reach the list asynchronously, so each step that needs the list waits on its adapter
 * count before using it.
 */
package com.braravio.windmeter;

import static com.braravio.windmeter.AppTestSupport.click;
import static com.braravio.windmeter.AppTestSupport.idle;
import static com.braravio.windmeter.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.braravio.windmeter.database.DBAdapter;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.activities.MainActivity;
import com.braravio.windmeter.ui.fragments.ItemFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.finishSetup();
        // Speeds are stored out of order (4, 2, 6) so the ascending sort is visible. Each gust is
        // its speed plus one, and each comment holds both a comma and quotes so the CSV export has
        // to escape them.
        float[] speeds = {4f, 2f, 6f};
        for (int i = 0; i < speeds.length; i++) {
            ItemRecord record = new ItemRecord();
            // Records are one minute apart so each has its own time, which is the key that
            // DBAdapter.getRecord takes in the other tests.
            record.setTime(1765962000000L + i * 60000L);
            record.setSpeed(speeds[i]);
            record.setGust(speeds[i] + 1);
            record.setDirection(180f);
            record.setComment("reading " + i + ", \"calm\"");
            record.setDeviceDescription("v1");
            DBAdapter.addRecord(RuntimeEnvironment.getApplication(), record);
        }
        // Sorted by ascending average, the list reads 2, 4, 6: reading 1 first, reading 0 second
        // and reading 2 last.
        PreferencesHelper.setSortField("average");
        PreferencesHelper.setSortOrder("ascending");
    }

    private static float speedAt(ListView list, int position) {
        return ((ItemRecord) list.getAdapter().getItem(position)).getSpeed();
    }

    /** The history list once the records loader has filled it. */
    private static ListView loaded(MainActivity activity) {
        // Right after the click the adapter can still be empty. A count of 3 means all seeded rows
        // have arrived.
        AppTestSupport.idleUntil(() -> ((ListView) activity.findViewById(R.id.historyItems)).getAdapter().getCount() == 3);
        return activity.findViewById(R.id.historyItems);
    }

    @Test
    public void historyIsSortedOpensRecordsAndSharesOrDeletesTheSelectedOnes() throws Exception {
        MainActivity activity = AppTestSupport.start();
        click(activity, R.id.btnHistory);
        ListView list = loaded(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2f, speedAt(list, 0), 0);
        assertEquals(4f, speedAt(list, 1), 0);
        assertEquals(6f, speedAt(list, 2), 0);

        // btnRight turns on selection. Positions 0 and 2 then pick the 2 and 6 m/s records, which
        // are readings 1 and 2.
        click(activity, R.id.btnRight);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        click(activity, R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.myfileprovider", csv.getAuthority());
        // The export has a header plus one line per selected record in list order, so two
        // selections give three lines: reading 1, then reading 2.
        List<String> lines = Files.readAllLines(new File(activity.getFilesDir(), "report.txt").toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("Time,Latitude,Longitude,Wind Direction"));
        // A note's comma stays in its field and its quotes are doubled.
        assertTrue(lines.get(1).endsWith(",\"reading 1, \"\"calm\"\"\""));
        assertTrue(lines.get(2).endsWith(",\"reading 2, \"\"calm\"\"\""));

        // Delete removes the two selected records, leaving only reading 0 at 4 m/s.
        click(activity, R.id.btnDelete);
        List<ItemRecord> left = DBAdapter.getAllRecords(activity);
        assertEquals(1, left.size());
        assertEquals(4f, left.get(0).getSpeed(), 0);

        // The deleted rows' selection is gone with them.
        list = remaining(activity);
        // Selection is turned on again with nothing selected, so Share must refuse with the toast.
        // The next btnRight turns selection off, so the following tap opens the record instead of
        // selecting it.
        click(activity, R.id.btnRight);
        click(activity, R.id.btnShare);
        assertEquals("Please select at least one record.", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btnRight);

        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // An opened saved record is shown without Save, so it is viewed rather than treated as a
        // new report.
        assertTrue(shown(activity) instanceof ItemFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.btnSave).getVisibility());
        // 4 m/s is 8.9 mph.
        assertEquals("8.9", ((android.widget.TextView) activity.findViewById(R.id.speed)).getText().toString());

        // The record that was only opened is not selected for a delete.
        activity.onBackPressed();
        idle();
        // After back, the list reloads, and it must hold its single row before selection is turned
        // on again.
        remaining(activity);
        click(activity, R.id.btnRight);
        click(activity, R.id.btnDelete);
        assertEquals("Please select at least one record.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DBAdapter.getAllRecords(activity).size());
    }

    /** The history list once the records loader has filled it with the one record left. */
    private static ListView remaining(MainActivity activity) {
        // Same wait as loaded, but for the one row left after the delete.
        AppTestSupport.idleUntil(() -> ((ListView) activity.findViewById(R.id.historyItems)).getAdapter().getCount() == 1);
        return activity.findViewById(R.id.historyItems);
    }
}
