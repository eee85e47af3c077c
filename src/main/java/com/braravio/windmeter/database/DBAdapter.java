/*
 * Maps ItemRecord objects to and from rows of the table that DBHelper defines. It offers insert,
 * full and partial update, read-all, read-one and delete. Every method is static and builds its
 * own DBHelper, opens the database, does one operation and closes the database and the helper
 * before returning. No connection or state is kept between calls, so they may run in any order.
 * Rows are addressed by their time value, which the schema declares UNIQUE NOT NULL, so each
 * time-based update, read or delete touches at most one row.
 */
package com.braravio.windmeter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.braravio.windmeter.entities.ItemRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Database Adapter.
 * Contains methods for working with SQL database.
 */
public class DBAdapter {

    /**
     * Add record.
     * @param context current context
     * @param record record to add
     */
    public static void addRecord(Context context, ItemRecord record) {
        // A fresh helper is created for each call; the helper does not use this context and opens
        // the database with what App.getInstance() returns.
        DBHelper mydb = new DBHelper(context);

        SQLiteDatabase db = mydb.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Values are keyed by DBHelper's column-name constants; the full updateRecord below builds
        // the same set.
        values.put(DBHelper.DIRECTION, record.getDirection());
        values.put(DBHelper.GUST, record.getGust());
        values.put(DBHelper.LATITUDE, record.getLatitude());
        values.put(DBHelper.LONGTITUDE, record.getLongitude());
        values.put(DBHelper.LULL, record.getLull());
        values.put(DBHelper.SPEED, record.getSpeed());
        values.put(DBHelper.TIME, record.getTime());
        values.put(DBHelper.COMMENT, record.getComment());
        // Booleans are stored as 1 or 0; the readers in this class treat only a stored 1 as true.
        values.put(DBHelper.IS_PUBLIC, record.isPublic() ? 1 : 0);
        values.put(DBHelper.LINK, record.getLink());
        values.put(DBHelper.NARRATIVE, record.getNarrative());
        values.put(DBHelper.REPORT_ID, record.getReport_id());

        // Each of these columns has a Float.MAX_VALUE default in the schema, but a value is always
        // put here, so that default does not apply to rows inserted by this method.
        values.put(DBHelper.COLUMN_REL_HUMIDITY, record.getHumidity());
        values.put(DBHelper.COLUMN_OUTDOOR_TEMPERATURE, record.getTemperature());
        values.put(DBHelper.COLUMN_BAROMETER_PRESSURE, record.getPressure());

        values.put(DBHelper.COLUMN_OBS_HUMIDITY, record.getObsHumidity());
        values.put(DBHelper.COLUMN_OBS_TEMPERATURE, record.getObsTemperature());
        values.put(DBHelper.COLUMN_OBS_PRESSURE, record.getObsPressure());
        values.put(DBHelper.COLUMN_DEVICE_DESCRIPTION, record.getDeviceDescription());

        // mobileObsId is not among the values, so new rows hold NULL there until the four-argument
        // updateRecord sets it. Because time is UNIQUE, a second record with an existing time is
        // rejected; SQLiteDatabase.insert reports this by returning -1 rather than throwing, and
        // the return value is discarded here.
        db.insert(DBHelper.TABLE_NAME, BaseColumns._ID, values);
        // The database is closed before its helper; the next call opens both again.
        db.close();
        mydb.close();
    }

    /**
     * Update record.
     * @param context current context
     * @param record record to update
     */
    public static void updateRecord(Context context, ItemRecord record){
        DBHelper mydb = new DBHelper(context);

        SQLiteDatabase db = mydb.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Every column except mobileObsId is overwritten from the record, so a mobileObsId set
        // earlier survives a full update.
        values.put(DBHelper.DIRECTION, record.getDirection());
        values.put(DBHelper.GUST, record.getGust());
        values.put(DBHelper.LATITUDE, record.getLatitude());
        values.put(DBHelper.LONGTITUDE, record.getLongitude());
        values.put(DBHelper.LULL, record.getLull());
        values.put(DBHelper.SPEED, record.getSpeed());
        values.put(DBHelper.TIME, record.getTime());
        values.put(DBHelper.COMMENT, record.getComment());
        values.put(DBHelper.IS_PUBLIC, record.isPublic() ? 1 : 0);
        values.put(DBHelper.LINK, record.getLink());
        values.put(DBHelper.NARRATIVE, record.getNarrative());
        values.put(DBHelper.REPORT_ID, record.getReport_id());

        values.put(DBHelper.COLUMN_REL_HUMIDITY, record.getHumidity());
        values.put(DBHelper.COLUMN_OUTDOOR_TEMPERATURE, record.getTemperature());
        values.put(DBHelper.COLUMN_BAROMETER_PRESSURE, record.getPressure());

        values.put(DBHelper.COLUMN_OBS_HUMIDITY, record.getObsHumidity());
        values.put(DBHelper.COLUMN_OBS_TEMPERATURE, record.getObsTemperature());
        values.put(DBHelper.COLUMN_OBS_PRESSURE, record.getObsPressure());
        values.put(DBHelper.COLUMN_DEVICE_DESCRIPTION, record.getDeviceDescription());

        // The row is found by record.getTime(), so time itself cannot be changed this way. For
        // example, time 1500 gives the where clause "time = 1500". If no row has that time,
        // nothing is updated and no error is raised.
        db.update(DBHelper.TABLE_NAME, values, DBHelper.TIME + " = " + record.getTime(), null);

        db.close();
        mydb.close();
    }

    /**
     * Get all record in database.
     * @param context current context
     * @return list of records
     */
    public static List<ItemRecord> getAllRecords(Context context){
        List<ItemRecord> list = new ArrayList<>();
        DBHelper mydb = new DBHelper(context);

        SQLiteDatabase db =  mydb.getReadableDatabase();

        // All columns of all rows are returned with no ORDER BY, so the list order is whatever
        // SQLite returns.
        Cursor cursor = db.query(DBHelper.TABLE_NAME, null, null, null, null, null, null);

        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                ItemRecord record = new ItemRecord();
                record.setSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.SPEED)));
                record.setLull(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.LULL)));
                record.setGust(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.GUST)));
                record.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(DBHelper.TIME)));
                record.setDirection(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.DIRECTION)));
                record.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.LATITUDE)));
                record.setLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.LONGTITUDE)));
                record.setComment(cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.COMMENT)));
                record.setMobileObsId(cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.MOBILEOBSID)));

                // getColumnIndex returns -1 for a missing column, so is_public and the link group
                // are read only when present; otherwise the record keeps its own defaults. Any
                // stored value other than 1 reads as false.
                int isPublicIndex = cursor.getColumnIndex(DBHelper.IS_PUBLIC);
                if(isPublicIndex != -1){
                    record.setPublic(cursor.getInt(isPublicIndex) == 1);
                }

                // The presence of link is taken to mean that narrative and report_id exist too;
                // DBHelper adds all three in the same upgrade step.
                if(cursor.getColumnIndex(DBHelper.LINK) != -1){
                    record.setLink(cursor.getString(cursor.getColumnIndex(DBHelper.LINK)));
                    record.setNarrative(cursor.getString(cursor.getColumnIndex(DBHelper.NARRATIVE)));
                    record.setReport_id(cursor.getInt(cursor.getColumnIndex(DBHelper.REPORT_ID)));
                }

                // These columns are looked up with getColumnIndexOrThrow, so a table lacking any
                // of them makes the read throw IllegalArgumentException instead of skipping the
                // field.
                record.setHumidity(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_REL_HUMIDITY)));
                record.setTemperature(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_OUTDOOR_TEMPERATURE)));
                record.setPressure(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_BAROMETER_PRESSURE)));

                record.setObsHumidity(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_OBS_HUMIDITY)));
                record.setObsTemperature(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_OBS_TEMPERATURE)));
                record.setObsPressure(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_OBS_PRESSURE)));
                record.setDeviceDescription(cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_DEVICE_DESCRIPTION)));

                list.add( record );
            } while (cursor.moveToNext());
        }
        // Cursor, database and helper are closed in reverse order of opening.
        cursor.close();
        db.close();
        mydb.close();
        return list;
    }

    /**
     * Get record by time from database
     * @param context current context
     * @param time record time
     * @return read record
     */
    public static ItemRecord getRecord(Context context, long time){
        DBHelper mydb = new DBHelper(context);
        SQLiteDatabase db = mydb.getReadableDatabase();

        // Selects the row with the given time; at most one can match because time is UNIQUE.
        Cursor cursor = db.query(DBHelper.TABLE_NAME, null, DBHelper.TIME + " = " + time, null, null, null, null);
        ItemRecord record = new ItemRecord();
        // The result of moveToFirst is not checked, so callers must pass a time that exists in the
        // table before the getters below read the row.
        cursor.moveToFirst();
        record.setSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.SPEED)));
        record.setLull(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.LULL)));
        record.setGust(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.GUST)));
        record.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(DBHelper.TIME)));
        record.setDirection(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.DIRECTION)));
        record.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.LATITUDE)));
        record.setLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.LONGTITUDE)));
        record.setComment(cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.COMMENT)));
        record.setMobileObsId(cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.MOBILEOBSID)));
        // Unlike getAllRecords, this sets an application identifier made of the package name plus
        // ".android"; for example, package com.example gives com.example.android.
        record.setApplicationIdentifier(context.getPackageName() + ".android");

        int isPublicIndex = cursor.getColumnIndex(DBHelper.IS_PUBLIC);
        if(isPublicIndex != -1){
            record.setPublic(cursor.getInt(isPublicIndex) == 1);
        }

        if(cursor.getColumnIndex(DBHelper.LINK) != -1){
            record.setLink(cursor.getString(cursor.getColumnIndex(DBHelper.LINK)));
            record.setNarrative(cursor.getString(cursor.getColumnIndex(DBHelper.NARRATIVE)));
            record.setReport_id(cursor.getInt(cursor.getColumnIndex(DBHelper.REPORT_ID)));
        }

        record.setHumidity(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_REL_HUMIDITY)));
        record.setTemperature(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_OUTDOOR_TEMPERATURE)));
        record.setPressure(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_BAROMETER_PRESSURE)));

        record.setObsHumidity(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_OBS_HUMIDITY)));
        record.setObsTemperature(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_OBS_TEMPERATURE)));
        record.setObsPressure(cursor.getFloat(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_OBS_PRESSURE)));
        record.setDeviceDescription(cursor.getString(cursor.getColumnIndexOrThrow(DBHelper.COLUMN_DEVICE_DESCRIPTION)));

        cursor.close();
        db.close();
        mydb.close();
        return record;
    }

    /**
     * Update particular columns of recodr in database
     * @param context current context
     * @param time record time
     * @param comment record comment (column will be updated if comment is not null)
     * @param mobileObsId record mobile obs ID (column will be updated if mobileObsId is not null)
     */
    public static void updateRecord(Context context, long time, String comment, String mobileObsId){
        DBHelper mydb = new DBHelper(context);
        SQLiteDatabase db = mydb.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Only non-null arguments are put, so a null argument leaves its column unchanged. If both
        // are null the values are empty, and SQLiteDatabase.update rejects empty values with an
        // IllegalArgumentException.
        if (comment != null){
            values.put(DBHelper.COMMENT, comment);
        }
        if (mobileObsId != null){
            values.put(DBHelper.MOBILEOBSID, mobileObsId);
        }

        // Matches on time as the other methods do; a time with no row updates nothing.
        db.update(DBHelper.TABLE_NAME, values, DBHelper.TIME + " = " + time, null);

        db.close();
        mydb.close();
    }

    /**
     * Delete records by time.
     * @param context current context
     * @param time deleting record time
     */
    public static void deleteRecord(Context context, long time){
        DBHelper mydb = new DBHelper(context);
        SQLiteDatabase db = mydb.getWritableDatabase();

        // Since time is UNIQUE, this removes at most one row; an unknown time deletes nothing.
        db.delete(DBHelper.TABLE_NAME, DBHelper.TIME + " = " + time, null);

        db.close();
        mydb.close();
    }

    /**
     * Delete all records.
     * @param context current context
     */
    public static void deleteAllRecord(Context context){
        DBHelper mydb = new DBHelper(context);
        SQLiteDatabase db = mydb.getWritableDatabase();

        // A null where clause deletes every row, while the table and its schema remain.
        db.delete(DBHelper.TABLE_NAME, null, null);

        db.close();
        mydb.close();
    }

}
