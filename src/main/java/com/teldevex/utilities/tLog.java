package com.teldevex.utilities;

import android.util.Log;

import com.teldevex.touchAlarmLite.TACommon;

/**
 * Wrappers for Android 'Log' commands. <br><br>
 * Messages are only logged when m_isDebug is set.
 */
public class tLog {
	/**
	 * All four wrappers, including w and e, log nothing unless this is true. The tag is
	 * TACommon.APP_LOG_SIG + "::" + method, for example APP_LOG_SIG::Utils::setVolume().
	 */
	public static boolean m_isDebug = false;
	
	/**
	 * Wrapper for Log.d() method
	 * @param method Tag suffix, typically the calling method
	 * @param msg Message to log
	 */
	public static void d(String method, String msg) {
		if(m_isDebug == true) {
			Log.d(TACommon.APP_LOG_SIG+"::"+method, msg);
		}
	}

	/**
	 * Wrapper for Log.i() method
	 * @param method Tag suffix, typically the calling method
	 * @param msg Message to log
	 */
	public static void i(String method, String msg) {
		if(m_isDebug == true) {
			Log.i(TACommon.APP_LOG_SIG+"::"+method, msg);
		}
	}
	
	/**
	 * Wrapper for Log.w() method
	 * @param method Tag suffix, typically the calling method
	 * @param msg Message to log
	 */
	public static void w(String method, String msg) {
		if(m_isDebug == true) {
			Log.w(TACommon.APP_LOG_SIG+"::"+method, msg);
		}
	}
	
	/**
	 * Wrapper for Log.e() method
	 * @param method Tag suffix, typically the calling method
	 * @param msg Message to log
	 */
	public static void e(String method, String msg) {
		if(m_isDebug == true) {
			Log.e(TACommon.APP_LOG_SIG+"::"+method, msg);
		}
	}
}
