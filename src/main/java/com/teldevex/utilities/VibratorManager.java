package com.teldevex.utilities;

import android.content.Context;
import android.os.Vibrator;

/**
 * Manages the vibrator.
 * Generic for all qualifying ANdroid handphones
 */
public class VibratorManager {
	/**
	 * Start the vibrator on a repeating pattern.
	 * @return Vibrator object which can hold vibrator, or null if no context is set
	 */
	public static Vibrator startVibrator() {
		Vibrator vib = null;
		if(Common.m_context != null) {
			vib = (Vibrator) Common.m_context.getSystemService(Context.VIBRATOR_SERVICE);
			// Starts at once, vibrates 500 ms, then pauses 200 ms. Repeat index 0 loops from the
			// start until cancel is called, so the returned object is the only way to stop it.
			long[] pattern = {0, 500, 200};
			vib.vibrate(pattern, 0);
		}
		return vib;
	}
	
	/**
	 * Stop the vibrator
	 * @param vib Base vibrator object we want to cancel
	 */
	public static void stopVibrator(Vibrator vib) {
		if(vib != null) {
			vib.cancel();
		}
	}
	
	/**
	 * Cause the phone to vibrate
	 * @param duration In milliseconds, the length of the pulse
	 */
	public static void pulseVibrator(int duration) {
		if(Common.m_context != null) {
			Vibrator vib = (Vibrator) Common.m_context.getSystemService(Context.VIBRATOR_SERVICE);
			// A single pulse; no handle is kept, and nothing happens without a context.
			vib.vibrate(duration);
		}
	}
}
