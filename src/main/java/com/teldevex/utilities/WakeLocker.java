package com.teldevex.utilities;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds wake locks to keep the phone and its screen awake.
 */
public class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	/**
	 * Acquires a wake lock that turns the screen on, releasing any previously held one.
	 * @param context the context of the screen
	 */
	@SuppressWarnings("deprecation")
	public static void acquireOn(Context context) {
		// Releasing first means at most one lock is held. Reassigning without releasing would
		// leave the old lock held.
		release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Turns the screen on when acquired and keeps it on briefly after release.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
			| PowerManager.ACQUIRE_CAUSES_WAKEUP
			| PowerManager.ON_AFTER_RELEASE, "screen wake");
		wakeLock.acquire();
	}

	/**
	 * Briefly acquires and releases a partial wake lock.
	 * @param context the context of the screen
	 */
	@SuppressWarnings("deprecation")
	public static void acquireOff(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock offLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "screen off");
		// Acquired and released at once, so no lock remains held afterwards.
		offLock.acquire();
		offLock.release();
	}
	
	public static void release() {
		if (wakeLock != null) wakeLock.release();
		// Cleared to null so that repeated calls are no-ops.
		wakeLock = null;
	}
}
