/*
 * Listens for screen-off, screen-on, user-present and configuration-change broadcasts and turns
 * them into updates of flags shared in Common, plus calls on the running glActivity. Screen-off
 * marks the app as waiting for unlock. Unlock clears that mark and either requests the stored
 * orientation and flags a forced restart, when the rotation differs from the recorded one, or
 * resumes the activity; it then wakes every thread waiting on the unlock key. The next
 * configuration change consumes the restart flag.
 */
package com.teldevex.touchAlarmLite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Display;
import android.view.WindowManager;

import com.teldevex.glObjects.glActivity;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.tLog;

public class IntentReceiver extends BroadcastReceiver
{
    /**
     * Registers a fresh receiver for the four actions and returns it; the caller keeps it to pass
     * to unregisterIntentReceiver.
     */
    public static IntentReceiver registerIntentReceiver(Context i_context)
    {
        //register for screen on/off and configuration changes
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        IntentReceiver receiver = new IntentReceiver();
        i_context.registerReceiver(receiver, intentFilter);

        return receiver;
    }

    public static void unregisterIntentReceiver(Context i_context, IntentReceiver i_receiver)
    {
        i_context.unregisterReceiver(i_receiver);
    }

    @Override
    public void onReceive(Context i_context, Intent i_intent)
    {
        String intentType = i_intent.getAction();
        tLog.d("IntentReceiver", intentType);

        if (intentType.equals(Intent.ACTION_SCREEN_OFF))
        {
            Common.m_waitForUnlock = true;
        }
        else if (intentType.equals(Intent.ACTION_SCREEN_ON))
        {
            //nothing for now
        }
        else if (intentType.equals(Intent.ACTION_USER_PRESENT))
        {
            Common.m_waitForUnlock = false;

            Display display = ((WindowManager)i_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();

            if (Common.m_context != null)
            {
                // m_naturalSet holds the rotation recorded when the activity was created, so
                // unlocking in another rotation takes the restart path.
                if (Common.m_naturalSet != rotation)
                {
                    ((glActivity)Common.m_context).setRequestedOrientation(Common.m_orientationSet);
                    Common.m_forceRestart = true;
                }
                else
                {
                    ((glActivity)Common.m_context).resume();
                }
            }

            // notifyAll needs the key's monitor, hence the synchronized block.
            synchronized (Common.m_screenUnlockKey)
            {
                Common.m_screenUnlockKey.notifyAll();
            }
        }
        else if (intentType.equals(Intent.ACTION_CONFIGURATION_CHANGED))
        {
            // Acts only when the unlock path set the flag; clearing it afterwards stops later
            // configuration changes from restarting the view again.
            if (Common.m_forceRestart)
            {
                ((glActivity)Common.m_context).quickViewRestart();
                Common.m_forceRestart = false;
            }
        }
    }
}
