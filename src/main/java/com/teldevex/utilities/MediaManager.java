/*
 * Returns display-name and file-path pairs for audio that MediaStore flags as music. Internal
 * storage is filtered to the system alarm tone folder, and external storage is filtered to names
 * containing ".mp3". Both stores are queried through the same activity with the same projection
 * and selection.
 */
package com.teldevex.utilities;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class MediaManager 
{
	public static ArrayList<String[]> getAllMusic(Activity activity)
	{
		ArrayList<String[]> musicArray = new ArrayList<String[]>();
		String[] tmpItem;
		
		// IS_MUSIC is nonzero only for items the media scanner classed as music.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		
		//Internal music path
		Uri allMusicUri = android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI;

		// managedQuery ties the cursor's lifecycle to the activity.
		Cursor cursor = activity.managedQuery(allMusicUri, 
								  new String[]{MediaStore.Audio.Media.DISPLAY_NAME , MediaStore.Audio.Media.DATA}, 
								  selection, 
								  null, 
								  null);
		
		if (cursor != null)
		{		    
		    // moveToFirst returns false on an empty result, so the loop body never runs.
		    if (cursor.moveToFirst())
		    {
		        do 
		        {
		        	String name 	= cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		        	String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		        	// From internal storage, only files under the system alarms directory are
		        	// kept.
		        	if(fullpath.contains("/system/media/audio/alarms"))
		        	{
		        		tmpItem = new String[] {name, fullpath};
		        		musicArray.add(tmpItem);
		        	}
		        }
		        while (cursor.moveToNext());
		    }
		}
		
		//Extenal music path
		allMusicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		cursor = activity.managedQuery(allMusicUri, 
								  new String[]{MediaStore.Audio.Media.DISPLAY_NAME , MediaStore.Audio.Media.DATA}, 
								  selection, 
								  null, 
								  null);
		
		if (cursor != null)
		{		    
		    if (cursor.moveToFirst())
		    {
		        do 
		        {
		        	String name 	= cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		        	String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		            
		        	// The match is case-sensitive, so a name like "SONG.MP3" is skipped.
		        	if (name.contains(".mp3"))
	        		{
		        		tmpItem = new String[] {name, fullpath};
		        		musicArray.add(tmpItem);
	        		}
		        }
		        while (cursor.moveToNext());
		    }
		}
		
		if (cursor != null)
		{
			// Only the external-store cursor is closed here, because the variable was reassigned.
			cursor.close();
		}
		
		// Each entry is {display name, full path}, internal matches first. The list is empty when
		// nothing matches.
		return musicArray;
	}
}
