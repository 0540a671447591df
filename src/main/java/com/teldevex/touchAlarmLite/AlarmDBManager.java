/*
 * Stores alarms as rows of an SQLite table named alarms and reads them back, with one method each
 * for insert, delete, full update, toggle flip, single lookup, listing all, and lookup by time.
 * Every method takes a database from the shared AlarmDBHelper and closes it before returning, so
 * no handle is held between calls. The read paths fetch the whole table through the helper's
 * getDBCursor and scan it in Java rather than filtering in SQL, registering the cursor with an
 * Activity for the length of the scan. addAlarm runs getAlarmId through checkAlarmExists first, so
 * that scan opens and closes its own database before the insert opens another.
 */
package com.teldevex.touchAlarmLite;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teldevex.utilities.Common;
import com.teldevex.utilities.tLog;

import java.util.Vector;

public class AlarmDBManager
{
    /**
     * Used only to start and stop managing the scan cursors; it is either the shared context cast
     * to Activity or a bare Activity built in the constructor.
     */
    Activity m_activity;
    /**
     * Supplies both the database handles and the full-table cursors that every read method scans.
     */
    AlarmDBHelper m_dbHelper;

    /**
     * ALARM_OFF and ALARM_ON are 0 and 1, the two values that the (toggle + 1) % 2 step in
     * toggleAlarm alternates between.
     */
    public static final int ALARM_OFF		= 0;
    public static final int ALARM_ON		= 1;
    public static final int VIBRATE_OFF	= 0;
    public static final int VIBRATE_ON		= 1;
    public static final int SOUND_ONLY		= 0;
    public static final int SOUND_AND_GAME	= 1;

    /**
     * The activity is chosen once here, so a context set in Common later does not reach a manager
     * that already exists.
     */
    public AlarmDBManager(AlarmDBHelper i_dbHelper)
    {
        m_dbHelper = i_dbHelper;

        if (Common.m_context != null)
        {
            // The cast throws ClassCastException if the shared context is not an Activity.
            m_activity = (Activity)Common.m_context;
        }
        else
        {
            m_activity = new Activity();
        }
    }

    /**
     * Inserts one row with the caller's _id unless a row already has the same hour, min and days.
     * It returns true only when SQLite reports a row id. A clash on time returns false without
     * opening the database, and any insert failure leaves insRes at -1 and also returns false.
     */
    public Boolean addAlarm(int i_alarmID, int i_hour, int i_min, int i_days,
                            String i_name, int i_type, String i_soundPath, int i_vibrate,
                            int i_volume, int i_snoozeDur, int i_snoozeCount, int i_dismissCount,
                            int i_toggle, String i_extra1,int i_extra2, int i_extra3, int i_extra4)
    {
        Boolean result = false;
        // All three of hour, minute and days code are compared, so the same time with a different
        // days value is allowed; for example, 7:30 with days 31 and 7:30 with days 96 can both
        // exist.
        if (!checkAlarmExists(i_hour, i_min, i_days))
        {
            SQLiteDatabase alarmDB = m_dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("_id", i_alarmID);
            values.put("hour", i_hour);
            values.put("min", i_min);
            values.put("days", i_days);
            values.put("name", i_name);
            values.put("type", i_type);
            values.put("soundpath", i_soundPath);
            values.put("vibrate", i_vibrate);
            values.put("volume", i_volume);
            values.put("snoozedur", i_snoozeDur);
            values.put("snoozecnt", i_snoozeCount);
            values.put("dismisscnt", i_dismissCount);
            values.put("toggle", i_toggle);
            values.put("extra1", i_extra1);
            values.put("extra2", i_extra2);
            values.put("extra3", i_extra3);
            values.put("extra4", i_extra4);

            int insRes = -1;
            try
            {
                // insert returns the new row id as a long, or -1 on failure; the int cast keeps -1
                // as -1.
                insRes = (int)alarmDB.insert("alarms", null, values);
            }
            catch (SQLException e)
            {
                tLog.e("AlarmManager::DB INSERT ERROR", e.toString());
            }
            // Reached whether or not the insert threw, since the catch only logs and does not
            // rethrow.
            alarmDB.close();

            if (insRes > -1)
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Deletes by _id and returns true only when at least one row was removed; an unknown id
     * deletes zero rows and returns false.
     */
    public Boolean removeAlarm(int i_alarmID)
    {
        Boolean result = false;

        SQLiteDatabase alarmDB = m_dbHelper.getWritableDatabase();

        int delRes = -1;
        try
        {
            // The where clause is built by concatenation, so id 5 gives _id=5; no selection
            // arguments are passed.
            delRes = alarmDB.delete("alarms", "_id" + "=" + i_alarmID, null);
        }
        catch (SQLException e)
        {
            tLog.e("AlarmManager::DB DELETE ERROR", e.toString());
        }
        alarmDB.close();

        if (delRes > 0)
        {
            result = true;
        }

        return result;
    }

    /**
     * Rewrites every column except _id for the row with that id. It does not run the
     * duplicate-time check that addAlarm runs, and it returns false when no row has the id or the
     * update throws.
     */
    public Boolean updateAlarm(int i_alarmID, int i_hour, int i_min, int i_days,
                               String i_name, int i_type, String i_soundPath, int i_vibrate,
                               int i_volume, int i_snoozeDur, int i_snoozeCount, int i_dismissCount,
                               int i_toggle, String i_extra1,int i_extra2, int i_extra3, int i_extra4)
    {
        Boolean result = false;

        SQLiteDatabase alarmDB = m_dbHelper.getWritableDatabase();

        int updRes = -1;
        try
        {
            ContentValues newValues = new ContentValues();
            newValues.put("hour", i_hour);
            newValues.put("min", i_min);
            newValues.put("days", i_days);
            newValues.put("name", i_name);
            newValues.put("type", i_type);
            newValues.put("soundpath", i_soundPath);
            newValues.put("vibrate", i_vibrate);
            newValues.put("volume", i_volume);
            newValues.put("snoozedur", i_snoozeDur);
            newValues.put("snoozecnt", i_snoozeCount);
            newValues.put("dismisscnt", i_dismissCount);
            newValues.put("toggle", i_toggle);
            newValues.put("extra1", i_extra1);
            newValues.put("extra2", i_extra2);
            newValues.put("extra3", i_extra3);
            newValues.put("extra4", i_extra4);

            // update returns the number of rows changed; updRes stays at -1 if building the values
            // or the update threw.
            updRes = alarmDB.update("alarms", newValues, "_id" + "=" + i_alarmID, null);
        }
        catch (SQLException e)
        {
            tLog.e("AlarmManager::DB UPDATE ERROR", e.toString());
        }
        alarmDB.close();

        if (updRes > 0)
        {
            result = true;
        }

        return result;
    }

    /**
     * Flips the toggle of the given alarm and returns the new value, or -1 when the table is
     * empty or holds no alarm with that id (then nothing changes).
     */
    public int toggleAlarm(int i_alarmID)
    {
        int newState;

        // A writable handle is taken because the same handle is used for the update after the
        // scan.
        SQLiteDatabase alarmDB = m_dbHelper.getWritableDatabase();
        Cursor crsAlarmToggles = m_dbHelper.getDBCursor(alarmDB);
        m_activity.startManagingCursor(crsAlarmToggles);

        if (crsAlarmToggles.getCount() == 0)
        {
            newState = -1;
        }
        else
        {
            int alarmID = -1;
            int alarmToggle = -1;
            if (crsAlarmToggles != null)
            {
                // Linear scan from the first row; on a match the loop breaks with alarmID and
                // alarmToggle holding that row's values.
                crsAlarmToggles.moveToFirst();
                while (crsAlarmToggles.isAfterLast() == false)
                {
                    alarmID = crsAlarmToggles.getInt(crsAlarmToggles.getColumnIndex("_id"));
                    alarmToggle = crsAlarmToggles.getInt(crsAlarmToggles.getColumnIndex("toggle"));

                    if (alarmID == i_alarmID)
                    {
                        m_activity.stopManagingCursor(crsAlarmToggles);
                        break;
                    }
                    crsAlarmToggles.moveToNext();
                }
            }

            // (toggle + 1) % 2 maps 0 to 1 and 1 to 0. The loop ends on the last row when no
            // row has the id.
            newState = (alarmID == i_alarmID) ? (alarmToggle + 1) % 2 : -1;

            try
            {
                ContentValues newName = new ContentValues();
                newName.put("toggle", newState);
                // When no row has the id, the where clause matches nothing, so the -1 in newState
                // is never stored.
                alarmDB.update("alarms", newName, "_id" + "=" + i_alarmID, null);
            }
            catch (SQLException e)
            {
                tLog.e("AlarmManager::DB UPDATE ERROR", e.toString());
            }
        }
        // Cleanup runs on every path, including the empty-table one: the cursor is released from
        // the activity, then closed, then the database is closed.
        m_activity.stopManagingCursor(crsAlarmToggles);
        crsAlarmToggles.close();
        alarmDB.close();

        return newState;
    }

    /**
     * Returns the matching row as a 17-element Object[] in table column order (Integer for numeric
     * columns, String for name, soundpath and extra1), or Integer -1 when the table is empty.
     * Callers have to check the runtime type before casting.
     */
    public Object getAlarm(int i_alarmID)
    {
        // one slot per column of the alarms table
        Object[] alarmValues = new Object[17];
        // result starts as the array, so a non-empty table with no matching id returns an array
        // whose 17 slots are all null.
        Object result = alarmValues;

        SQLiteDatabase alarmDB = m_dbHelper.getWritableDatabase();
        Cursor crsAlarms = m_dbHelper.getDBCursor(alarmDB);
        m_activity.startManagingCursor(crsAlarms);

        if (crsAlarms.getCount() == 0)
        {
            // Autoboxed to Integer -1, a different type from the array returned on the other
            // paths.
            result = -1;
        }
        else
        {
            int alarmID = -1;
            if (crsAlarms != null)
            {
                crsAlarms.moveToFirst();
                while (crsAlarms.isAfterLast() == false)
                {
                    alarmID = crsAlarms.getInt(crsAlarms.getColumnIndex("_id"));

                    if (alarmID == i_alarmID)
                    {
                        // Slot order follows the column order that addAlarm writes, so slot 4 is
                        // name and slot 12 is toggle.
                        alarmValues[0] = crsAlarms.getInt(crsAlarms.getColumnIndex("_id"));
                        alarmValues[1] = crsAlarms.getInt(crsAlarms.getColumnIndex("hour"));
                        alarmValues[2] = crsAlarms.getInt(crsAlarms.getColumnIndex("min"));
                        alarmValues[3] = crsAlarms.getInt(crsAlarms.getColumnIndex("days"));
                        alarmValues[4] = crsAlarms.getString(crsAlarms.getColumnIndex("name"));
                        alarmValues[5] = crsAlarms.getInt(crsAlarms.getColumnIndex("type"));
                        alarmValues[6] = crsAlarms.getString(crsAlarms.getColumnIndex("soundpath"));
                        alarmValues[7] = crsAlarms.getInt(crsAlarms.getColumnIndex("vibrate"));
                        alarmValues[8] = crsAlarms.getInt(crsAlarms.getColumnIndex("volume"));
                        alarmValues[9] = crsAlarms.getInt(crsAlarms.getColumnIndex("snoozedur"));
                        alarmValues[10] = crsAlarms.getInt(crsAlarms.getColumnIndex("snoozecnt"));
                        alarmValues[11] = crsAlarms.getInt(crsAlarms.getColumnIndex("dismisscnt"));
                        alarmValues[12] = crsAlarms.getInt(crsAlarms.getColumnIndex("toggle"));
                        alarmValues[13] = crsAlarms.getString(crsAlarms.getColumnIndex("extra1"));
                        alarmValues[14] = crsAlarms.getInt(crsAlarms.getColumnIndex("extra2"));
                        alarmValues[15] = crsAlarms.getInt(crsAlarms.getColumnIndex("extra3"));
                        alarmValues[16] = crsAlarms.getInt(crsAlarms.getColumnIndex("extra4"));

                        m_activity.stopManagingCursor(crsAlarms);
                        break;
                    }

                    crsAlarms.moveToNext();
                }
            }
        }
        m_activity.stopManagingCursor(crsAlarms);
        crsAlarms.close();
        alarmDB.close();

        return result;
    }

    /**
     * Builds one TACommon.AlarmData per row, in cursor order, copying every column; an empty table
     * gives an empty Vector, never null.
     */
    public Vector<TACommon.AlarmData> getAllAlarms()
    {
        Vector<TACommon.AlarmData> result = new Vector<>();

        SQLiteDatabase alarmDB = m_dbHelper.getWritableDatabase();
        Cursor crsAlarms = m_dbHelper.getDBCursor(alarmDB);
        m_activity.startManagingCursor(crsAlarms);

        if (crsAlarms.getCount() != 0)
        {
            if (crsAlarms != null)
            {
                crsAlarms.moveToFirst();
                while (crsAlarms.isAfterLast() == false)
                {
                    TACommon.AlarmData tmpAlarm = new TACommon.AlarmData();
                    tmpAlarm.alarmId = crsAlarms.getInt(crsAlarms.getColumnIndex("_id"));
                    tmpAlarm.hour = crsAlarms.getInt(crsAlarms.getColumnIndex("hour"));
                    tmpAlarm.minutes = crsAlarms.getInt(crsAlarms.getColumnIndex("min"));
                    tmpAlarm.daysOfWeekCode = crsAlarms.getInt(crsAlarms.getColumnIndex("days"));
                    tmpAlarm.alarmName = crsAlarms.getString(crsAlarms.getColumnIndex("name"));
                    tmpAlarm.alarmType = crsAlarms.getInt(crsAlarms.getColumnIndex("type"));
                    tmpAlarm.soundPath = crsAlarms.getString(crsAlarms.getColumnIndex("soundpath"));
                    tmpAlarm.vibrate = crsAlarms.getInt(crsAlarms.getColumnIndex("vibrate"));
                    tmpAlarm.volume = crsAlarms.getInt(crsAlarms.getColumnIndex("volume"));
                    tmpAlarm.snoozeDuration = crsAlarms.getInt(crsAlarms.getColumnIndex("snoozedur"));
                    tmpAlarm.snoozeCount = crsAlarms.getInt(crsAlarms.getColumnIndex("snoozecnt"));
                    tmpAlarm.dismissCount = crsAlarms.getInt(crsAlarms.getColumnIndex("dismisscnt"));
                    tmpAlarm.toggle = crsAlarms.getInt(crsAlarms.getColumnIndex("toggle"));
                    tmpAlarm.extra1 = crsAlarms.getString(crsAlarms.getColumnIndex("extra1"));
                    tmpAlarm.extra2 = crsAlarms.getInt(crsAlarms.getColumnIndex("extra2"));
                    tmpAlarm.extra3 = crsAlarms.getInt(crsAlarms.getColumnIndex("extra3"));
                    tmpAlarm.extra4 = crsAlarms.getInt(crsAlarms.getColumnIndex("extra4"));

                    result.add(tmpAlarm);

                    crsAlarms.moveToNext();
                }
            }

            m_activity.stopManagingCursor(crsAlarms);
        }
        m_activity.stopManagingCursor(crsAlarms);
        crsAlarms.close();
        alarmDB.close();

        return result;
    }

    /**
     * True when getAlarmId finds a row with exactly this hour, minute and days; that call opens
     * and closes its own database.
     */
    public Boolean checkAlarmExists(int i_hour, int i_min, int i_days)
    {
        Boolean result = false;

        int alarmID = getAlarmId(i_hour, i_min, i_days);
        if (alarmID != -1)
        {
            result = true;
        }

        return result;
    }

    /**
     * Returns the _id of the first row, in cursor order, whose hour, min and days all equal the
     * arguments, or -1 when the table is empty or nothing matches.
     */
    public int getAlarmId(int i_hour, int i_min, int i_days)
    {
        int result = -1;

        SQLiteDatabase alarmDB = m_dbHelper.getWritableDatabase();
        Cursor crsAlarmIds = m_dbHelper.getDBCursor(alarmDB);
        m_activity.startManagingCursor(crsAlarmIds);

        if (crsAlarmIds.getCount() == 0)
        {
            result = -1;
        }
        else
        {
            if (crsAlarmIds != null)
            {
                crsAlarmIds.moveToFirst();
                while (crsAlarmIds.isAfterLast() == false)
                {
                    int alarmID = crsAlarmIds.getInt(crsAlarmIds.getColumnIndex("_id"));
                    int alarmHour = crsAlarmIds.getInt(crsAlarmIds.getColumnIndex("hour"));
                    int alarmMin = crsAlarmIds.getInt(crsAlarmIds.getColumnIndex("min"));
                    int alarmDays = crsAlarmIds.getInt(crsAlarmIds.getColumnIndex("days"));

                    // All three must be equal; for example, an alarm at 6:45 with days 62 does not
                    // match a query for 6:45 with days 127.
                    if ((alarmHour == i_hour) && (alarmMin == i_min) && (alarmDays == i_days))
                    {
                        result = alarmID;

                        m_activity.stopManagingCursor(crsAlarmIds);
                        break;
                    }

                    crsAlarmIds.moveToNext();
                }
            }
        }
        // Cleanup runs on both the found and the not-found paths before the id is returned.
        m_activity.stopManagingCursor(crsAlarmIds);
        crsAlarmIds.close();
        alarmDB.close();

        return result;
    }
}
