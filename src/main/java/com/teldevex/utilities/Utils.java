package com.teldevex.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.teldevex.glObjects.glScene;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * Generic Utility class. 
 * All of the methods are static.
 */
public class Utils {
	
	/**
	 * Shared by both playAudio overloads and stopAudio. Only playAudio sets it and only stopAudio
	 * clears it, so it reflects the last of those calls, not the state of any one player.
	 */
	public static Boolean m_isPlayingAudio = false;
	
	/**
	 * Determine screen dimensions.  
	 * This is used when initializing the GL context since we don't initially know what the 
	 * dimensions of the windows.
	 * @param w Width, in pixels, of the initial context
	 * @param h Height, in pixels, of the initial context
	 * @param projectionType Type of projection matrix we need to use (0 = orthographic, otherwise perspective)
	 */
	public static void initializeScreen(int w, int h, int projectionType) {
		// The cast keeps the division in float so the ratio is not truncated. For example, 800x480
		// gives 1.667.
		float ratio = (float)w/h;
		// 0 = horizontal screen, 1 = vertical screen
		if(ratio > 1) {
			// A ratio of exactly 1 (a square surface) counts as vertical.
			Common.m_screenOrientation = Common.LANDSCAPE;
		} else {
			Common.m_screenOrientation = Common.PORTRAIT;
		}

		// In orthographic mode the longer side always spans m_screenMaxUnits and the shorter side
		// is scaled by the ratio. With max 10, 800x480 gives 10 x 6 and 480x800 gives 6 x 10.
		if(projectionType == glScene.ORTHOGRAPHIC) {
			float temp = Common.m_screenMaxUnits;
			if(Common.m_screenOrientation == Common.LANDSCAPE) {
				Common.m_screenWidthOrthographicUnits = temp;
				Common.m_screenHeightOrthographicUnits = temp/ratio;
			} else {
				Common.m_screenWidthOrthographicUnits = temp * ratio;
				Common.m_screenHeightOrthographicUnits = temp;
			}
			// Pixels per world unit, taken along the width. For example, 800 px over 10 units
			// gives 80.
			Common.m_pixelDensity = w / Common.m_screenWidthOrthographicUnits;
		} else {
			// 45 degree field of view
			float temp = Common.m_cameraDistance * Common.m_nearFocalFactor * (float)Math.tan(Math.toRadians(45.0)/2.0);
			// temp is the frustum extent at the near plane: cameraDistance * nearFocalFactor *
			// tan(22.5°), about 0.414 of that product. The frustum keeps it, while screen units
			// divide the near factor back out. With distance 10 and factor 0.1, the frustum is
			// 0.414 and the screen is 4.14 units.
			if(Common.m_screenOrientation == Common.LANDSCAPE) {
				Common.m_screenWidthPerspectiveUnits = temp / Common.m_nearFocalFactor;
				Common.m_screenHeightPerspectivetUnits = temp/ratio / Common.m_nearFocalFactor;
				Common.m_frustumW = temp;
				Common.m_frustumH = temp/ratio;
			} else {
				Common.m_screenWidthPerspectiveUnits = (temp*ratio) / Common.m_nearFocalFactor;
				Common.m_screenHeightPerspectivetUnits = temp / Common.m_nearFocalFactor;
				Common.m_frustumW = temp * ratio;
				Common.m_frustumH = temp;
			}
			Common.m_pixelDensity = w / Common.m_screenWidthPerspectiveUnits;
		}
	}
	
	/**
	 * Gets the current units of the screen, dependent of the projection type
	 * @return Array containing current units (width index=0, height index=1)
	 */
	public static float[] getCurrentScreenUnits() {
		// A new array is returned on every call. Any projection value other than 0 or 1 leaves it
		// at {0, 0}.
		float[] screenDim = new float[2];
		
		// 0 = orthographic, 1 = perspective
		if(Common.m_currentSceneProjection == glScene.ORTHOGRAPHIC) {
			screenDim[0] = Common.m_screenWidthOrthographicUnits;
			screenDim[1] = Common.m_screenHeightOrthographicUnits;
		} else if(Common.m_currentSceneProjection == glScene.PERSPECTIVE) {
			screenDim[0] = Common.m_screenWidthPerspectiveUnits;
			screenDim[1] = Common.m_screenHeightPerspectivetUnits;
		}
		
		return screenDim;
	}
	
	
	/**
	 * Generic method to play audio. <br><br>
	 * Allows for repeat option, and for stopping any audio, if any, before starting new audio.  
	 * This playAudio method is for playing 'internal' files included with the APK as raw resources 
	 * @param audioResID Resource ID of audio.  
	 * 			Example: R.raw.birdchirp (assuming a file birdchirp.mp3 is located in the res/raw directory
	 * @param stopOther If true, stops any currently playing audio.  If false, 'this' audio will play in harmony with previously playing media
	 * @param repeat If true, audio will repeat indefinitely.  If false, audio will play once.
	 * @return MediaPlayer reference to the media that will be played.
	 */
	public static MediaPlayer playAudio(int audioResID, Boolean stopOther, Boolean repeat) {
		// Without a context this returns null, so callers must check the result before using it.
		if(Common.m_context == null) {
			tLog.w("Common::Utils::playAudio", "Common::m_context not set (=null)");
			return null;
		}
		
		// stopOther and repeat are unboxed, so they must not be null. With stopOther false the
		// earlier player keeps playing, but its shared reference is overwritten below.
		if((Common.m_mediaPlayer != null) && (stopOther == true)) {
			Common.m_mediaPlayer.stop();
			Common.m_mediaPlayer.release();
		}
		
		// MediaPlayer.create returns an already prepared player, so start can follow directly.
		Common.m_mediaPlayer = MediaPlayer.create(Common.m_context, audioResID);
		
		Common.m_mediaPlayer.setLooping(repeat);
		Common.m_mediaPlayer.start();
		
		// A player that does not loop releases itself when it finishes, and is then no longer the
		// shared player. m_isPlayingAudio is left unchanged.
		Common.m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                if(mp == Common.m_mediaPlayer) Common.m_mediaPlayer = null;
            }
        });
		m_isPlayingAudio = true;
		return Common.m_mediaPlayer;	
	}
	
	/**
	 * Generic method to play audio. <br><br>
	 * Allows for repeat option, and for stopping any audio, if any, before starting new audio.  
	 * This playAudio method is for playing 'external' files stored on SDcard
	 * @param filepath Absolute filepath to the audio file.  Must be accessible from MediaPlayer.   
	 * @param stopOther If true, stops any currently playing audio.  If false, 'this' audio will play in harmony with previously playing media
	 * @param repeat If true, audio will repeat indefinitely.  If false, audio will play once.

	 * @return MediaPlayer reference to the media that will be played.
	 */
	public static MediaPlayer playAudio(String filepath, Boolean stopOther, Boolean repeat) {
		if(Common.m_context == null) {
			tLog.w("Common::Utils::playAudio", "Common::m_context not set (=null)");
			return null;
		}
		
		if((Common.m_mediaPlayer != null) && (stopOther == true)) {
			Common.m_mediaPlayer.stop();
			Common.m_mediaPlayer.release();
		}
		
		// Same steps as the resource overload; only the source is given as a parsed Uri.
		Uri audioUri = Uri.parse(filepath);
		Common.m_mediaPlayer = MediaPlayer.create(Common.m_context,audioUri);
		// A missing or unreadable file gives no player, and nothing plays.
		if(Common.m_mediaPlayer == null) {
			return null;
		}
		
		Common.m_mediaPlayer.setLooping(repeat);
		Common.m_mediaPlayer.start();
		
		Common.m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                if(mp == Common.m_mediaPlayer) Common.m_mediaPlayer = null;
            }
        });
		m_isPlayingAudio = true;
		return Common.m_mediaPlayer;	
	}
	
	/**
	 * Generic stop any given audio playing. 
	 * The media is only stopped if audio is flagged as playing, and is released either way.  If the
	 * media is the shared player, the shared reference is set to null.
	 * MediaPlayer object should be retrieved from a playAudio() method call.
	 * @param media Reference to a MediaPlayer object.  Typically obtained upon a playAudio() method call.
	 */
	public static void stopAudio(MediaPlayer media) {
		if(media != null) {
			// The flag is global, so stopping any one player clears it for all of them.
			if(m_isPlayingAudio) {
				try {
					media.stop();
				} catch (IllegalStateException e) {
					// A player that finished has released itself, and there is nothing to stop
				}
				m_isPlayingAudio = false;
			}
			media.release();
			// The shared reference is cleared even when the player was not stopped.
			if(media == Common.m_mediaPlayer) {
				Common.m_mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Send day of week alarm is set for. 
	 * @param nextAlarm Calendar object representing when the alarm is set for
	 * @return String containing text to put in notification bar that shows when alarm is triggered
	 */
	public static String getNextAlarmString(Calendar nextAlarm) {
		// Calendar.HOUR runs 0-11, so 0 is shown as 12. For example, 00:05 reads "12:05 AM" and
		// 13:07 reads "1:07 PM".
		String hour = Integer.toString(nextAlarm.get(Calendar.HOUR));
		if(nextAlarm.get(Calendar.HOUR) == 0) {
			hour = "12";
		} 
		String min = Integer.toString(nextAlarm.get(Calendar.MINUTE));
		// Minutes are padded to two digits, so 5 becomes "05".
		if(nextAlarm.get(Calendar.MINUTE) < 10) {
			min = "0" + Integer.toString(nextAlarm.get(Calendar.MINUTE));
		}
		String ampm = "AM";
		// AM_PM is 1 for Calendar.PM.
		if(nextAlarm.get(Calendar.AM_PM) == 1) {
			ampm = "PM";
		}

		String dow = "";
		switch (nextAlarm.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			dow = "Sunday";
			break;
		case Calendar.MONDAY:
			dow = "Monday";
			break;
		case Calendar.TUESDAY:
			dow = "Tuesday";
			break;
		case Calendar.WEDNESDAY:
			dow = "Wednesday";
			break;
		case Calendar.THURSDAY:
			dow = "Thursday";
			break;
		case Calendar.FRIDAY:
			dow = "Friday";
			break;
		case Calendar.SATURDAY:
			dow = "Saturday";
			break;
		}
		// The result looks like "Next Alarm:  Monday at 7:05 AM", with two spaces after the colon.
		return "Next Alarm:  " + dow + " at " + hour + ":" + min + " " + ampm;
	}
	
	/**
	 * Set current music stream volume. 
	 * The value is clamped between 0 and the stream's maximum volume.
	 * @param vol Value for preferred volume
	 */
	public static void setVolume(int vol) {
		if(Common.m_context == null) {
			tLog.w("Common::Utils::setVolume", "Common::m_context not set (=null)");
			return;
		}
		
		AudioManager am = (AudioManager)Common.m_context.getSystemService(Context.AUDIO_SERVICE);
		int volume = 0;
		int max_vol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// With a maximum of 15, an input of 20 becomes 15 and an input of -3 becomes 0.
		if(vol > max_vol) {
			volume = max_vol;
		} else if (vol < 0) {
			volume = 0;
		} else {
			volume = vol;
		}
			
		// Flags of 0 mean no volume UI and no feedback sound.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		
		tLog.d("Utils::setVolume()","Setting volume to " + Integer.toString(volume));
	}
	
	/**
	 * Get current music stream volume
	 * @return Current volume setting, or 0 if no context is set
	 */
	public static int getCurrVolume() {
		// A return of 0 can mean either no context or a muted stream; callers cannot tell the two
		// apart.
		int currentVolume = 0;
		if(Common.m_context == null) {
			tLog.w("Common::Utils::getCurrVolume", "Common::m_context not set (=null)");
		} else {
			AudioManager am = (AudioManager)Common.m_context.getSystemService(Context.AUDIO_SERVICE);
			currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		return currentVolume;
	}
	
	/**
	 * Generic send a message to a popup mesage box. 
	 * It is the responsibility of the user to write the message 
	 * @param title Title of the popup
	 * @param msg Message you want to display in the popup
	 */
	public static void popupDialog(String title, String msg) { 
		if(Common.m_context == null) {
			tLog.w("Common::Utils::popupDialog", "Common::m_context not set (=null)");
			return;
		}
		
		// Common.m_context must be able to host a dialog, i.e. an Activity. The OK button has no
		// listener and only dismisses the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(Common.m_context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton("OK", null);
		dialog.show();
	}
	
	/**
	 * Generic launch a web browser which goes to any url. 
	 * User will have to provide description for the link.  As with url's, it is recommended 
	 * that the link begins with 'http://'
	 * @param url URL the browser should attempt to navigate to
	 */
	public static void launchBrowser(String url) {
		if(Common.m_context == null) {
			tLog.w("Common::Utils::launchBrowser", "Common::m_context not set (=null)");
			return;
		}
		
		Uri urlUri = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW,urlUri);
		// startActivity throws ActivityNotFoundException if nothing can handle the URI.
		Common.m_context.startActivity(launchBrowser);
	}
	
	/**
	 * Generic launch the market place. 
	 * Opens the given market URI in a viewing activity.
	 * @param url Market URI of the app to show
	 */
	public static void launchMarket(String url) {
		if(Common.m_context == null) {
			tLog.w("Common::Utils::launchBrowser", "Common::m_context not set (=null)");
			return;
		}
		
		Intent market = new Intent(Intent.ACTION_VIEW);
		market.setData(Uri.parse(url));
		Common.m_context.startActivity(market);
	}
	
	/**
	 * Generic method to read raw text files from included resources. 
	 * @param context Context to obtain resources
	 * @param resourceId Resource ID (R.raw source ID)
	 * @return Contents of the source as string, or null if reading fails.
	 */
	public static String readRawTextFile(Context context, int resourceId) {
		// Reads with the default charset. Every line gets a trailing '\n', so a file without a
		// final newline gains one, and \r\n endings become \n.
		InputStream ins = context.getResources().openRawResource(resourceId);
		InputStreamReader inputreader = new InputStreamReader(ins);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while (( line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			// On an IO error any text already read is discarded.
			return null;
		} finally {
			try { buffreader.close(); } catch (IOException e) { }
		}
		return text.toString();
	}
}
