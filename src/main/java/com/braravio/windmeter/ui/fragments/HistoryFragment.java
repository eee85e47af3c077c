/*
 * Shows saved wind records in a list and lets the user tick several of them to delete or share.
 * Each time the view is built, loader id 0 fills a new RecordAdapter. The activity's right-hand
 * button switches between browsing, where a tap opens the record in ItemFragment, and edit mode,
 * where taps tick rows and Delete and Share appear. Deleting removes rows from the adapter and the
 * database and then rebuilds the view so the list reloads. Sharing writes the ticked rows as
 * comma-separated text to a file, hands it out through a FileProvider, and deletes the file when
 * the chooser returns.
 */
package com.braravio.windmeter.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.braravio.windmeter.R;
import com.braravio.windmeter.adapters.RecordAdapter;
import com.braravio.windmeter.database.DBAdapter;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.entities.RecordDataHelper;
import com.braravio.windmeter.loaders.RecordsLoader;
import com.braravio.windmeter.sensor_sdk.Log;
import com.braravio.windmeter.utils.ItemsComparator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class HistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<ItemRecord>> {

    private RecordAdapter mAdapter;
    private ListView mHistoryList;
    private Button mBtnEdit;
    private Button mBtnDelete;
    private Button mBtnShare;
    private TextView mTitle;
    /**
     * True while rows are being ticked for delete or share; only shareHistoryToggle sets it.
     */
    private boolean mEditMode = false;
    /**
     * Static so that the file written by buildAndShare can be deleted in onActivityResult; it
     * stays null until the first share.
     */
    private static File report = null;

    public HistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_history, container, false);
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnMenu).setVisibility(View.VISIBLE);
        mHistoryList = (ListView) fragmentView.findViewById(R.id.historyItems);
        // The edit button and the title belong to the activity's toolbar, which other screens
        // share, so onDetach hides the button again.
        mBtnEdit = (Button) getActivity().findViewById(R.id.btnRight);
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mBtnDelete = (Button) fragmentView.findViewById(R.id.btnDelete);
        mBtnShare = (Button) fragmentView.findViewById(R.id.btnShare);
        mTitle.setText(R.string.history);
        mBtnEdit.setText(getString(R.string.edit));

        mBtnEdit.setVisibility(View.VISIBLE);

        // A new adapter is made on every view build and the load below fills it, so the rebuild
        // after a delete starts empty and shows the database as it now is.
        mAdapter = new RecordAdapter(getActivity(), getFragmentManager(), false);

        mHistoryList.setAdapter(mAdapter);

        mHistoryList.setEmptyView(fragmentView.findViewById(R.id.emptyView));

        // Each view starts out of edit mode, which also installs the browsing row-click handler.
        shareHistoryToggle(mHistoryList, false);

        mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEditMode) {
                    shareHistoryToggle(mHistoryList, true);
                } else {
                    shareHistoryToggle(mHistoryList, false);
                }
            }
        });

        mBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows ticked in edit mode count, because a tap while browsing unchecks
                    // its row.
                    if (mHistoryList.getCheckedItemCount() <= 0) {
                        Toast.makeText(v.getContext(), "Please select at least one record.", Toast.LENGTH_SHORT).show();
                    } else {
                        buildAndShare(v.getContext());
                    }
                }
            });

        // Captured because inside the listener, this refers to the listener and not to the
        // fragment.
        final HistoryFragment refresh = this;
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHistoryList.getCheckedItemCount() <= 0) {
                    Toast.makeText(v.getContext(), "Please select at least one record.", Toast.LENGTH_SHORT).show();
                } else {
                    SparseBooleanArray sba = mHistoryList.getCheckedItemPositions();
                        // that is the index array of items, which the user click for delete or edit
                    for (int i = mHistoryList.getCount() - 1; i >= 0; i--) {
                        if (sba.get(i)) {
                            ItemRecord erase = mAdapter.getItem(i);
                            mAdapter.remove(erase);
                            // The database row is deleted by the record's time value.
                            DBAdapter.deleteRecord(v.getContext(), erase.getTime());
                        }
                    }
                    // Clears the positions and their count, which the rebuilt view gets back.
                    mHistoryList.clearChoices();
                    mAdapter.notifyDataSetChanged();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                    // Detaching and reattaching, in two transactions, rebuilds the view, so
                    // onCreateView runs again with a fresh adapter and reloads the records.
                    fragTransaction.detach(refresh);
                    fragTransaction.commitNow();
                    fragTransaction = fragmentManager.beginTransaction();
                    fragTransaction.attach(refresh);
                    fragTransaction.commit();
                }
            }
        });

        // setBackground exists from API 16 on; older devices need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            mBtnEdit.setBackground(getResources().getDrawable(R.drawable.background_button_dark));
        else
            mBtnEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_button_dark));

        // A loader with id 0 stays in the activity's LoaderManager across view rebuilds, so an
        // existing one is restarted with this fragment as callback. forceLoad starts the fetch at
        // once in both cases.
        Loader loader = getActivity().getSupportLoaderManager().getLoader(0);
        if (loader == null) {
            getActivity().getSupportLoaderManager().initLoader(0, null, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().restartLoader(0, null, this).forceLoad();
        }

        return fragmentView;
    }

    @Override
    public Loader<List<ItemRecord>> onCreateLoader(int id, Bundle args) {
        Loader<List<ItemRecord>> loader = null;
        switch (id) {
            case 0:
                loader = new RecordsLoader(getActivity());
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<ItemRecord>> loader, List<ItemRecord> data) {
        // Notifying is switched off while the rows are added, so the list refreshes once through
        // notifyDataSetChanged rather than once per record. A null result adds nothing, but the
        // edit button is still updated.
        if (data != null) {
            mAdapter.setNotifyOnChange(false);
            for (ItemRecord record : data) {
                mAdapter.add(record);
            }
        }
        // The edit button shows only when there is at least one record.
        mBtnEdit.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
        // After the records are added, the rows are put in ItemsComparator order.
        mAdapter.sort(new ItemsComparator());
        mAdapter.setRightArrowInvisible(false);
    }

    @Override
    public void onLoaderReset(Loader<List<ItemRecord>> loader) {
        int id = loader.getId();
        switch (id) {
            case 0:
                // Empties the list when the id-0 loader is reset.
                mAdapter.clear();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result once the share chooser closes, whether or not anything was sent: the
        // report file is removed and the list leaves edit mode.
        if(report != null && report.exists()){
            if(report.delete()){
                Log.d("History","deleted temp file");
            }
        }

        shareHistoryToggle(mHistoryList, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The edit button lives in the activity, so it is hidden when this fragment leaves.
        mBtnEdit.setVisibility(View.GONE);
    }

    /**
     * Switches the list between its two modes: swaps the row-click handler, shows or hides Delete
     * and Share, sets the label of the edit button, and tells the adapter whether to show the
     * select boxes or the right arrows.
     */
    private void shareHistoryToggle(ListView listView, boolean isEdit) {

        mEditMode = isEdit;

        if (isEdit) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap flips the row's checkbox; a null view is ignored.
                    if (view != null) {
                        CheckBox select = (CheckBox) view.findViewById(R.id.chkSelect);
                        select.setChecked(!select.isChecked());
                    }
                }
            });

            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnShare.setVisibility(View.VISIBLE);

            mBtnEdit.setText(getString(R.string.done));
            mAdapter.setSelectCheckboxVisibility(true);
            mAdapter.setRightArrowInvisible(true);
            mAdapter.notifyDataSetChanged();

        } else {

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opening a record selects nothing: only rows ticked in edit mode count.
                    listView.setItemChecked(position, false);
                    // With no loader attached the tap opens nothing; otherwise the tapped record
                    // opens in ItemFragment.
                    if (mLoader != null) {
                        mLoader.loadFragment(ItemFragment.instance(false, mAdapter.getItem(position), 0));
                    }
                }
            });

            mBtnDelete.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.GONE);
            mBtnEdit.setText(getString(R.string.edit));
            mAdapter.setSelectCheckboxVisibility(false);
            mAdapter.setRightArrowInvisible(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void buildAndShare(Context context){
        // The array can hold positions whose value is false, such as rows ticked and then
        // unticked, so each key's value is checked. Keys come in ascending order, so the rows
        // follow list order.
        SparseBooleanArray sba = mHistoryList.getCheckedItemPositions();
        try {
            String data = "";
            for(int i = 0, l = sba.size(); i < l; i++) {
                int key = sba.keyAt(i);
                // get the object by the key.
                if (sba.get(key)) {
                    ItemRecord record = mAdapter.getItem(key);
                    // One line per record: 18 fields in the same order as the header, joined by
                    // commas and ended with a newline.
                    data += RecordDataHelper.getTime(record, context) + "," +
                            RecordDataHelper.getLatitude(record) + "," +
                            RecordDataHelper.getLongitude(record) + "," +
                            RecordDataHelper.getWindDirection(record, context) + "," +
                            RecordDataHelper.getWindSpeedAvg(record) + "," +
                            RecordDataHelper.getWindSpeedGst(record) + "," +
                            RecordDataHelper.getWindSpeedLul(record) + "," +
                            RecordDataHelper.getTemperature(record) + "," +
                            RecordDataHelper.getPressure(record) + "," +
                            RecordDataHelper.getHumidity(record) + "," +
                            RecordDataHelper.getDewPoint(record) + "," +
                            RecordDataHelper.getWetBulbTemp(record) + "," +
                            RecordDataHelper.getDryBulbTemp(record) + "," +
                            RecordDataHelper.getWindChill(record) + "," +
                            RecordDataHelper.getHeatIndex(record) + "," +
                            RecordDataHelper.getFeelsLike(record) + "," +
                            RecordDataHelper.getAirDensity(record) + "," +
                            RecordDataHelper.getComment(record) + "\n";
                }
            }
            // With append set to false, report.txt in the app's files directory is overwritten on
            // each share and holds the header followed by the ticked rows.
            FileWriter writer = new FileWriter(context.getFilesDir()+ File.separator + "report.txt", false);
            String header = "Time,"+
                                    "Latitude,"+
                                    "Longitude,"+
                                    "Wind Direction,"+
                                    "Wind Speed(Avg.),"+
                                    "Wind Speed(Gust),"+
                                    "Wind Speed(Lull),"+
                                    "Temperature,"+
                                    "Pressure,"+
                                    "Humidity,"+
                                    "Dew Point,"+
                                    "Wet Bulb Temperature,"+
                                    "Dry Bulb Temperature,"+
                                    "Wind Chill,"+
                                    "Heat Index,"+
                                    "Feels Like,"+
                                    "Air Density,"+
                                    "Notes\n";
            writer.write(header);
            writer.write(data);
            writer.close();

            // The authority must match a FileProvider the app declares; report keeps the file so
            // that onActivityResult can delete it.
            Uri share = FileProvider.getUriForFile(context,
                    "com.myfileprovider",
                    (report = new File(context.getFilesDir(), "report.txt")));

            Intent emailIntent = new Intent();
            emailIntent.setType("text/plain");
            emailIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the app picked in the chooser open the content URI, and request
            // code 1 sends the return to onActivityResult.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_STREAM, share);
            startActivityForResult(Intent.createChooser(emailIntent, "Send report..."), 1);

        } catch (IOException e) {
            // A failed write or URI lookup is only printed, and no chooser appears.
            e.printStackTrace();
        }
    }
}
