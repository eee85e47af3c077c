/*
 * Defines the SQLite schema of one table of wind and weather readings and migrates older databases
 * to version 4. DBAdapter shares the column-name constants, building its queries and ContentValues
 * from them. SQLiteOpenHelper calls onCreate when no database exists and onUpgrade when the stored
 * version is below DATABASE_VERSION. Both run only when DBAdapter first asks the helper for a
 * readable or writable database.
 */
package com.braravio.windmeter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braravio.windmeter.App;
import com.braravio.windmeter.entities.ItemRecord;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "WindMeter.db";

    public static final String TABLE_NAME = "Records";
    public static final String SPEED = "speed";
    public static final String LULL = "lull";
    public static final String GUST = "gust";
    public static final String TIME = "time";
    public static final String DIRECTION = "direction";
    public static final String LATITUDE = "latitude";
    /**
     * The string is the column name stored in existing databases, so changing it would stop it
     * from matching those tables.
     */
    public static final String LONGTITUDE = "longtitude";
    public static final String COMMENT = "comment";
    public static final String MOBILEOBSID = "mobileObsId";
    public static final String IS_PUBLIC = "is_public";
    public static final String LINK = "link";
    public static final String NARRATIVE = "narrative";
    public static final String REPORT_ID = "report_id";

    public static final String COLUMN_REL_HUMIDITY = "humidity";
    public static final String COLUMN_OUTDOOR_TEMPERATURE = "temperature";
    public static final String COLUMN_BAROMETER_PRESSURE = "pressure";
    public static final String COLUMN_OBS_HUMIDITY = "obs_humidity";
    public static final String COLUMN_OBS_TEMPERATURE = "obs_temperature";
    public static final String COLUMN_OBS_PRESSURE = "obs_pressure";
    public static final String COLUMN_DEVICE_DESCRIPTION = "device_description";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion, so each new version needs its own step in that switch.
     */
    public static final int DATABASE_VERSION = 4;

    public DBHelper(Context context){
        // The context parameter is not used; the database is opened with the instance returned by
        // App.getInstance().
        super(App.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // time is UNIQUE NOT NULL and is the key every DBAdapter lookup uses. The reading columns
        // default to Float.MAX_VALUE, concatenated in its Java string form 3.4028235E38, and
        // is_public defaults to 1.
        db.execSQL("CREATE TABLE " + TABLE_NAME +" (" + TIME + " INTEGER UNIQUE NOT NULL, "
                + SPEED + " REAL NOT NULL, "
                + LULL + " REAL NOT NULL, "
                + GUST + " REAL NOT NULL, "
                + DIRECTION + " REAL NOT NULL, "
                + LATITUDE + " REAL, "
                + LONGTITUDE + " REAL, "
                + MOBILEOBSID + " TEXT, "
                + IS_PUBLIC + " INTEGER DEFAULT 1,"
                + LINK + " TEXT DEFAULT '',"
                + NARRATIVE + " TEXT DEFAULT '',"
                + REPORT_ID + " INTEGER,"
                + COLUMN_REL_HUMIDITY + " REAL DEFAULT " + Float.MAX_VALUE + ","
                + COLUMN_OUTDOOR_TEMPERATURE + " REAL DEFAULT " + Float.MAX_VALUE +","
                + COLUMN_BAROMETER_PRESSURE + " REAL DEFAULT " + Float.MAX_VALUE +","
                + COLUMN_OBS_HUMIDITY + " REAL DEFAULT " + Float.MAX_VALUE +","
                + COLUMN_OBS_TEMPERATURE + " REAL DEFAULT " + Float.MAX_VALUE +","
                + COLUMN_OBS_PRESSURE + " REAL DEFAULT " + Float.MAX_VALUE +","
                + COLUMN_DEVICE_DESCRIPTION + " TEXT DEFAULT " + "v2" + ","
                + COMMENT + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The step is chosen by the stored version. Version 1 is rebuilt. Version 2 runs its own
        // step and then falls into the version 3 step. Version 3 runs only its own step, and any
        // other value changes nothing.
        switch (oldVersion) {
            case 1:
                // Version 1 tables are dropped with all their rows and recreated with the full
                // current schema, so no later step is needed and this case ends with break.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
                break;

            case 2:

                // Existing rows receive the defaults of the new columns: is_public 1, link and
                // narrative as empty strings, and report_id NULL.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + IS_PUBLIC + " INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + LINK + " TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + NARRATIVE + " TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + REPORT_ID + " INTEGER");

                // All existing rows are read back so their times can drive the updates below; the
                // columns just added exist, so the getColumnIndex checks succeed.
                List<ItemRecord> list = new ArrayList<>();
                Cursor cursor = db.query(DBHelper.TABLE_NAME, null, null, null, null, null, null);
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
                        int isPublicIndex = cursor.getColumnIndex(DBHelper.IS_PUBLIC);
                        if(isPublicIndex != -1){
                            record.setPublic(cursor.getInt(isPublicIndex) == 1);
                        }
                        if(cursor.getColumnIndex(DBHelper.LINK) != -1){
                            record.setLink(cursor.getString(cursor.getColumnIndex(DBHelper.LINK)));
                            record.setNarrative(cursor.getString(cursor.getColumnIndex(DBHelper.NARRATIVE)));
                            record.setReport_id(cursor.getInt(cursor.getColumnIndex(DBHelper.REPORT_ID)));
                        }

                        list.add(record);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Each row that existed before the upgrade is set to is_public 0, overriding the
                // default of 1 from the ALTER above. For example, three stored rows all end with
                // is_public 0, while rows inserted later through DBAdapter.addRecord take the
                // value from their record.
                for (ItemRecord record: list){
                    record.setPublic(false);
                    ContentValues values = new ContentValues();
                    values.put(DBHelper.IS_PUBLIC, 0);
                    db.update(DBHelper.TABLE_NAME, values, DBHelper.TIME + " = " + record.getTime(), null);
                }
                // falls through: a version 2 table also needs the version 3 columns

            case 3:
                // Existing rows receive Float.MAX_VALUE in each new reading column.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_REL_HUMIDITY + " REAL DEFAULT " + Float.MAX_VALUE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_OUTDOOR_TEMPERATURE + " REAL DEFAULT " + Float.MAX_VALUE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_BAROMETER_PRESSURE + " REAL DEFAULT " + Float.MAX_VALUE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_OBS_HUMIDITY + " REAL DEFAULT " + Float.MAX_VALUE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_OBS_TEMPERATURE + " REAL DEFAULT " + Float.MAX_VALUE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_OBS_PRESSURE + " REAL DEFAULT " + Float.MAX_VALUE);
                // Existing rows get device_description v1 here, while onCreate declares the
                // default v2 for newly created tables, so the default differs between upgraded and
                // fresh databases.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_DEVICE_DESCRIPTION + " TEXT DEFAULT " + "v1");
                break;
        }
    }
}
