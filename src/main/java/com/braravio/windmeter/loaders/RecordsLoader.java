package com.braravio.windmeter.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.braravio.windmeter.database.DBAdapter;
import com.braravio.windmeter.entities.ItemRecord;

import java.util.List;

/**
 * Loads every stored record off the main thread.
 */
public class RecordsLoader extends AsyncTaskLoader<List<ItemRecord>> {

    public RecordsLoader(Context context) {
        super(context);
    }

    @Override
    public List<ItemRecord> loadInBackground() {
        return DBAdapter.getAllRecords(getContext());
    }
}
