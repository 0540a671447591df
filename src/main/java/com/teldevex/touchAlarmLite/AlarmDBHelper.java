/*
 * Opens the SQLite database for alarms, creates its single alarms table on first use and returns a
 * cursor over every stored alarm. The key fields supply the column names for both the create
 * statement and the query.
 */
package com.teldevex.touchAlarmLite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldevex.utilities.tLog;

public class AlarmDBHelper extends SQLiteOpenHelper	{
	private static final int ALARM_DATABASE_VERSION = 1;
    private static final String ALARM_DATABASE_NAME = "touchAlarmDB_touchin";
    public  final String ALARM_TABLE_NAME 	= "alarms";
    public 	final String KEY_ID				= "_id";
    public 	final String KEY_NAME			= "name";
    public 	final String KEY_HOUR			= "hour";
    public 	final String KEY_MIN			= "min";
    public 	final String KEY_DAYS			= "days";
    public	final String KEY_TYPE			= "type";
    public	final String KEY_SOUNDPATH		= "soundpath";
    public	final String KEY_VIBRATE		= "vibrate";
    public	final String KEY_VOLUME			= "volume";
    public	final String KEY_SNOOZEDUR		= "snoozedur";
    public	final String KEY_SNOOZECNT		= "snoozecnt";
    public	final String KEY_DISMISSCNT		= "dismisscnt";
    public	final String KEY_TOGGLE			= "toggle";
    public	final String KEY_EXTRA1			= "extra1";
    public	final String KEY_EXTRA2			= "extra2";
    public	final String KEY_EXTRA3			= "extra3";
    public	final String KEY_EXTRA4			= "extra4";
    public 	final String KEY_MODE			= "mode";
    
	/**
	 * Columns typed STRING get NUMERIC affinity under SQLite's type-name rules, so text that looks
	 * like a number may be stored as a number. _id as INTEGER PRIMARY KEY aliases the rowid, and
	 * _id is the column name that Android cursor adapters look for.
	 */
	private final String ALARM_TABLE_CREATE = 
    			  "CREATE TABLE IF NOT EXISTS "
    				+ ALARM_TABLE_NAME + "("
    				+ KEY_ID 			+ " INTEGER PRIMARY KEY, "
					+ KEY_NAME			+ " TEXT, "
					+ KEY_HOUR 			+ " INTEGER, "
					+ KEY_MIN 			+ " INTEGER, "
    				+ KEY_DAYS 			+ " INTEGER, "
					+ KEY_TYPE			+ " INTEGER, "
    				+ KEY_SOUNDPATH 	+ " STRING, "
					+ KEY_VIBRATE		+ " INTEGER, "
					+ KEY_VOLUME		+ " INTEGER, "
    				+ KEY_SNOOZEDUR 	+ " INTEGER, "
					+ KEY_SNOOZECNT 	+ " INTEGER, "
    				+ KEY_DISMISSCNT 	+ " INTEGER, "
					+ KEY_TOGGLE 		+ " INTEGER,"
    				+ KEY_EXTRA1 		+ " STRING, "
					+ KEY_EXTRA2 		+ " INTEGER, "
					+ KEY_EXTRA3 		+ " INTEGER, "
					+ KEY_EXTRA4 		+ " INTEGER"
					+ ");";
	    
    public AlarmDBHelper(Context context) {
        // No cursor factory is passed, so default cursors are used, and the version given here
        // decides when onUpgrade runs.
        super(context, ALARM_DATABASE_NAME, null, ALARM_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ALARM_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	tLog.d(AlarmDBHelper.class.getName(), "Upgrading " + ALARM_DATABASE_NAME + " from version " + oldVersion + " to "
                + newVersion );
 
		   
		   // An upgrade drops the whole table and recreates it empty, so every saved alarm is lost
		   // on a version change.
		   db.execSQL("DROP TABLE IF EXISTS " + ALARM_TABLE_NAME);
		   onCreate(db);
    }
        
    public Cursor getDBCursor(SQLiteDatabase alarmDB)
    {
        Cursor listCursor = null;			
        try
        {       	
        	// Reads every row with no filter, grouping or having, sorted by _id ascending, with
        	// columns in the listed order so callers can read them by position.
        	listCursor = alarmDB.query(
	                  	 	ALARM_TABLE_NAME, 	                  	 	
		                    new String[] 	{
												KEY_ID 		,
												KEY_NAME,
												KEY_HOUR 	,
												KEY_MIN 	,
												KEY_DAYS 	,
												KEY_TYPE	,
												KEY_SOUNDPATH,
												KEY_VIBRATE,
												KEY_VOLUME,	
												KEY_SNOOZEDUR,
												KEY_SNOOZECNT,
												KEY_DISMISSCNT,
												KEY_TOGGLE	,
												KEY_EXTRA1	,
												KEY_EXTRA2	,
												KEY_EXTRA3	,
												KEY_EXTRA4	
		                   					}, 		                   		
		                    null			, 		                   		
		                    null			, 		                    
		                    null			, 			                    
		                    null			, 			                    
		                    KEY_ID + " ASC"
		    );		    
	    }
	    catch(SQLException e)
		{
	    	// A query error is only logged and null is returned, so callers must check for null
	    	// before using the cursor.
	    	tLog.e("DB QUERY ERROR",e.toString());
		}		    
        
        return listCursor;
    }
        
}
