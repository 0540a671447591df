/*
 * Tests the choices a user makes for a new or stored alarm (its sound, its theme and its vibrate,
 * volume and snooze settings) by tapping and dragging through the dialogs. Robolectric stands in
 * for the media store, media player and audio service. The two nested content providers,
 * registered under MediaStore.AUTHORITY, supply the rows the file browser lists. Each test changes
 * a choice, confirms or cancels it, and then checks both what the widgets show and what the
 * database holds after OK.
 */
package com.teldevex.touchAlarmLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teldevex.glObjects.AppHost;
import com.teldevex.touchAlarmLite.Dialogs.AddAlarmDialog;
import com.teldevex.glObjects.glTextWrapped;
import com.teldevex.touchAlarmLite.Dialogs.AlarmSettingsDialog;
import com.teldevex.touchAlarmLite.Dialogs.AlarmThemeDialog;
import com.teldevex.touchAlarmLite.Dialogs.FileBrowserDialog;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.DynamicSelectionTable;
import com.teldevex.widgets.SelectionTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class AlarmChoicesTest extends AppHost {

	/** The device's media store: one alarm sound on the system, two files on the card. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Each row puts the display name first and the path second, so the query fits only a
		 * two-column projection; every query gets a fresh cursor.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// Only the internal volume gets the system rows, one under alarms and one under ui;
			// every other URI, the external volume included, gets the two card files.
			if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
				c.addRow(new Object[] {"Beep.ogg", "/system/media/audio/alarms/Beep.ogg"});
				c.addRow(new Object[] {"Click.ogg", "/system/media/audio/ui/Click.ogg"});
			} else {
				c.addRow(new Object[] {"Song.mp3", "/sdcard/Music/Song.mp3"});
				c.addRow(new Object[] {"Talk.m4a", "/sdcard/Music/Talk.m4a"});
			}
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A card of twenty songs. */
	public static class ManySongsProvider extends MediaStoreProvider {
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// The URI is not checked, so each volume answers with the same twenty rows, Song0.mp3
			// through Song19.mp3.
			for (int i = 0; i < 20; i++) c.addRow(new Object[] {"Song" + i + ".mp3", "/sdcard/Music/Song" + i + ".mp3"});
			return c;
		}
	}

	@Test
	public void longSongListComesBackFromPastItsTop() {
		Robolectric.setupContentProvider(ManySongsProvider.class, MediaStore.AUTHORITY);
		AddAlarmDialog dialog = openNewAlarm();
		tap(text(dialog, "Rainforest"));
		FileBrowserDialog browser = find(dialog, FileBrowserDialog.class).get(0);
		// The default entry's vertical pixel before any scrolling is the reference the list must
		// return to.
		float top = pixel(text(browser, "Rainforest (Default)"))[1];
		// One row is half an orthographic unit in pixels; with HEIGHT 800 and a screen 16 units
		// tall, row is 800 / 16 * 0.5 = 25 pixels.
		float row = 0.5f * HEIGHT / Common.m_screenHeightOrthographicUnits;
		float[] c = pixel(find(browser, DynamicSelectionTable.class).get(0));
		// Up by three songs, then down past the top in one move
		drag(c, new float[] {c[0], c[1] - 3 * row}, 6);
		// This single step moves six rows down, three past the list's top, so the list has to pull
		// itself back rather than stop where the finger left it.
		drag(c, new float[] {c[0], c[1] + 6 * row}, 1);
		frame();
		// After one more frame the default entry must sit within 2 pixels of where it started.
		assertEquals(top, pixel(text(browser, "Rainforest (Default)"))[1], 2);
	}

	@Test
	public void ringtoneFromMediaStoreIsPreviewedAndStored() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Registers a 1000 ms, zero-delay media entry for the card song, so the shadow player can
		// prepare and play that file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/Song.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AddAlarmDialog dialog = openNewAlarm();

		// CANCEL keeps the sound
		tap(text(dialog, "Rainforest"));
		FileBrowserDialog browser = find(dialog, FileBrowserDialog.class).get(0);
		tap(text(browser, "Rainforest (Default)"));
		// Tapping an entry starts a preview through the shared Common.m_mediaPlayer.
		assertTrue(Common.m_mediaPlayer.isPlaying());
		tap(button(browser, R.drawable.btn_cancel));
		assertFalse(browser.isObjectShowing());
		assertTrue(texts(dialog).contains("Rainforest"));

		tap(text(dialog, "Rainforest"));
		// The browser is expected to list Beep from the alarms folder and Song from the card,
		// shown without file extensions.
		assertTrue(texts(browser).containsAll(java.util.List.of("Rainforest (Default)", "Beep", "Song")));
		// The ui sound Click and the .m4a file Talk must both be left out of the list.
		assertFalse(texts(browser).contains("Click") || texts(browser).contains("Talk"));

		tap(text(browser, "Song"));
		assertTrue(Common.m_mediaPlayer.isPlaying());
		tap(button(browser, R.drawable.btn_okay));
		assertFalse(browser.isObjectShowing());
		// After OK the dialog shows the file name with its extension, unlike the browser's
		// entries.
		assertTrue(texts(dialog).contains("Song.mp3"));

		tap(text(dialog, "EVERYDAY"));
		tap(text(dialog, "OK"));
		assertEquals("/sdcard/Music/Song.mp3", db().getAllAlarms().get(0).soundPath);

		// The next new alarm is back on the default sound
		gl(new Runnable() { public void run() {} });
		tap(text(scene(), "Add New Alarm"));
		// The same AddAlarmDialog object is checked again, so reopening it for a new alarm has to
		// reset its sound to the default.
		assertTrue(texts(dialog).contains("Rainforest"));
		tap(text(dialog, "WEEKDAYS"));
		tap(text(dialog, "OK"));
		assertEquals(2, db().getAllAlarms().size());
		for (TACommon.AlarmData a : db().getAllAlarms()) {
			// The WEEKDAYS alarm keeps the default path, the raw resource id followed by
			// ".default", and the EVERYDAY alarm keeps the card path.
			boolean weekdays = a.daysOfWeekCode == TAUtils.encodeDaysOfWeek(AddAlarmTest.WEEKDAYS);
			assertEquals(weekdays ? R.raw.default_alarm + ".default" : "/sdcard/Music/Song.mp3", a.soundPath);
		}
	}

	@Test
	public void previewTakesFinishedAndUnreadableSounds() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		AddAlarmDialog dialog = openNewAlarm();
		tap(text(dialog, "Rainforest"));
		FileBrowserDialog browser = find(dialog, FileBrowserDialog.class).get(0);
		tap(text(browser, "Rainforest (Default)"));
		// The first preview plays to its end before the same entry is tapped again.
		finish(Common.m_mediaPlayer);
		// A new preview after one that finished, and OK after that one finished too
		tap(text(browser, "Rainforest (Default)"));
		assertTrue(Common.m_mediaPlayer.isPlaying());
		finish(Common.m_mediaPlayer);
		tap(button(browser, R.drawable.btn_okay));
		assertFalse(browser.isObjectShowing());

		// Beep's file can't be read: nothing plays
		tap(text(dialog, "Rainforest"));
		tap(text(browser, "Beep"));
		// Beep's path has no registered media entry, so tapping it leaves no player in
		// Common.m_mediaPlayer.
		assertNull(Common.m_mediaPlayer);
	}

	/** The sound plays to its end; from then on the player refuses what its state forbids, as on
	 *  a device. */
	static void finish(MediaPlayer player) {
		// The emulation is switched on before completion, so every call after the end is checked
		// against the completed state.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(player).invokeCompletionListener();
	}

	@Test
	public void themePickedInThemeDialogIsStored() {
		AddAlarmDialog dialog = openNewAlarm();
		Button theme = button(dialog, R.drawable.alarm_classic);
		tap(theme);
		AlarmThemeDialog themes = find(dialog, AlarmThemeDialog.class).get(0);
		sleep(800);
		// BACK keeps the theme
		tap(button(themes, R.drawable.alarm_math));
		tap(button(themes, R.drawable.btn_back));
		assertFalse(themes.isObjectShowing());
		// The math theme tapped before BACK is not kept; the button still shows the classic image
		// key.
		assertEquals(Integer.toString(R.drawable.alarm_classic), theme.getImageKey());

		// Opened again it shows the alarm's theme, and OK keeps that
		tap(theme);
		sleep(800);
		// The dialog's wrapped text describes the theme the alarm currently has.
		assertTrue(find(themes, glTextWrapped.class).get(0).getTextString().contains("CLASSIC ALARM"));
		tap(button(themes, R.drawable.btn_okay));
		assertEquals(Integer.toString(R.drawable.alarm_classic), theme.getImageKey());

		tap(theme);
		sleep(800);

		tap(button(themes, R.drawable.alarm_cow));
		tap(button(themes, R.drawable.btn_okay));
		assertFalse(themes.isObjectShowing());
		assertEquals(Integer.toString(R.drawable.alarm_cow), theme.getImageKey());

		tap(text(dialog, "EVERYDAY"));
		tap(text(dialog, "OK"));
		// The stored alarm type is the theme's drawable id.
		assertEquals(R.drawable.alarm_cow, db().getAllAlarms().get(0).alarmType);
	}

	@Test
	public void settingsDialogSetsVibrateVolumeAndCounts() {
		// The stored enabled cow alarm starts with vibrate on and, as the later values show,
		// snooze 5 mins, snooze count 2 and dismiss count 3.
		storeAlarm("Cows", 9, 15, EVERY_DAY, R.drawable.alarm_cow, 1);
		launch(TAActivity.class, null);
		tap(text(rows().get(0), "Cows"));
		AddAlarmDialog dialog = find(scene(), AddAlarmDialog.class).get(0);
		tap(text(dialog, "Settings..."));
		AlarmSettingsDialog settings = find(dialog, AlarmSettingsDialog.class).get(0);
		List<Button> knobs = new ArrayList<Button>();
		// Knobs are kept in the order find returns them: the first is the vibrate switch and the
		// second the volume slider.
		for (Button b : find(settings, Button.class)) if (b.getImageKeyId() == R.drawable.switch_knob) knobs.add(b);
		// CANCEL drops the change: the knob is back on ON when the dialog opens again
		tap(knobs.get(0));
		// A knob centre left of zero means OFF and right of zero means ON.
		assertTrue(knobs.get(0).getCenterCoordinate(0) < 0);
		tap(text(settings, "CANCEL"));
		assertFalse(settings.isObjectShowing());
		tap(text(dialog, "Settings..."));
		assertTrue(knobs.get(0).getCenterCoordinate(0) > 0);

		tap(knobs.get(0));
		float[] volume = pixel(knobs.get(1));
		// Starting 3 pixels above and left of the slider knob, the drag moves 384 pixels right,
		// far enough to push the volume to its maximum.
		drag(new float[] {volume[0] - 3, volume[1] - 3}, new float[] {volume[0] + 3 * 128, volume[1] - 3}, 10);

		// Each value tapped opens a picker, and the first SelectionTable found is that picker:
		// snooze 5 to 15 mins, snooze count 2 to 1, dismiss count 3 to 2.
		tap(text(settings, "5 mins"));
		tap(text(find(settings, SelectionTable.class).get(0), "15 mins"));
		tap(text(settings, "2"));
		tap(text(find(settings, SelectionTable.class).get(0), "1"));
		tap(text(settings, "3"));
		tap(text(find(settings, SelectionTable.class).get(0), "2"));
		// The hint text already shows the new snooze count of 1 before OK is pressed.
		assertEquals("Tap to shoot  1  flying cows to snooze!", find(settings, glTextWrapped.class).get(0).getTextString());
		tap(text(settings, "OK"));
		assertFalse(settings.isObjectShowing());

		tap(text(dialog, "OK"));
		TACommon.AlarmData cows = db().getAllAlarms().get(0);
		assertEquals(0, cows.vibrate);
		// Full volume is stored as the STREAM_MUSIC maximum that the AudioManager reports.
		assertEquals(((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC), cows.volume);
		assertEquals(15, cows.snoozeDuration);
		assertEquals(1, cows.snoozeCount);
		assertEquals(2, cows.dismissCount);
	}

}
