/*
 * A whack-a-mole alarm scene: eight clock "moles" pop out of holes on random timers over a tilted
 * turf plane, and each tap on a rising clock scores a point, swaps its image and plays a sound.
 * The score is kept in the outer class and read by every ClockMole through incrementCount, which
 * compares it with the dismiss and snooze targets copied from TACommon in buildScene. Reaching a
 * target zooms the matching hidden dialog into view. Tapping that dialog sets TACommon.m_isSnooze
 * and invokes the activity's back handling. buildScene must run before any mole is hit, since it
 * creates the score plane and dialogs that incrementCount uses.
 */
package com.teldevex.touchAlarmLite.Scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.teldevex.glObjects.glActivity;
import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glScene;
import com.teldevex.glObjects.glText;
import com.teldevex.glObjects.glZigZag;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Utils;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.Dialog;

public class WhackAClock extends glScene
{
    /**
     * Incremented once per successful hit by any mole and reset to 0 in buildScene.
     */
    private int m_clockieScore;
    private glText m_scoreHD;
    /**
     * Side length shared by the scoreboard and both option dialogs: one nineteenth of the screen
     * width in perspective units. All label and score heights are fractions of it.
     */
    private float m_dlgLength;
    /**
     * Targets are copied once per build, so later changes to TACommon do not affect a running
     * scene.
     */
    private int m_clockieToSleep;
    private int m_clockieToSnooze;

    private Dialog m_sleep;
    private Dialog m_snooze;

    private glPlane m_score;

    public WhackAClock(Context context)
    {
        super(context);
        m_name = "WAC";
    }

    /**
     * Makes obj visible at quarter scale and grows it by 0.05 every 25 ms until it reaches full
     * size. That takes about 15 steps, roughly 375 ms. The handler returns null once the scale is
     * at least 1.
     */
    public void zoomShowOption(glDrawable obj)
    {
        // A final local is needed so the anonymous handler can capture the object.
        final glDrawable tmpPtr = obj;
        tmpPtr.setGlobalScale(0.25f);
        tmpPtr.showObject(true);
        tmpPtr.setUpdateHandler(new Callback<Integer>()
        {
            @Override
            public Integer call()
            {
                if(tmpPtr.getGlobalScale() < 1.0f)
                {
                    tmpPtr.addToGlobalScale(0.05f);
                    return 25;
                }
                return null;
            }
        });
        Common.m_scene.forceUpdate();
    }

    /**
     * Renders the current score into a bitmap and loads it onto m_score. The mesh is then rebuilt
     * so the height stays m_dlgLength/1.75 and the width follows the text's aspect ratio. For
     * example, text dimensions of 2 by 1 give a width of twice that height.
     */
    private void updateScore()
    {
        m_scoreHD.setText(Integer.toString(m_clockieScore)).buildTextBitmap(false);
        m_score.loadBitmap(m_scoreHD.getTextBitmap());
        float[] tmpDim = m_scoreHD.getTextPlaneDimensions();
        tmpDim[0] = (m_dlgLength / 1.75f) * tmpDim[0] / tmpDim[1];
        tmpDim[1] = (m_dlgLength / 1.75f);
        float[] newVert = glZigZag.createRectZigZagCoords(tmpDim[0], tmpDim[1]);
        m_score.setMesh(glZigZag.buildFullArray(newVert));
    }

    @Override
    public void buildScene()
    {
        m_clockieToSleep = TACommon.m_dismissCount;
        m_clockieToSnooze = TACommon.m_snoozeCount;

        // Rotating the turf -70 degrees about X lays it back as ground behind the moles.
        add(new glPlane(1.7f, 3.5f).loadBitmap(R.drawable.turf, null).setCenter(0, -0.1f,20f).setRotation(-70, 0, 0));
        add(new glPlane(2.0f, 1.5f).setCenter(0, 0.49f, 19).loadBitmap(R.drawable.background, null));
        add(new ClockMole(0.36f, 0.157f).setCenter(0.40f, 0.11f, 19.63f));
        add(new ClockMole(0.292f, 0.127f).setCenter(-0.15f, 0.02f, 19.83f));
        add(new ClockMole(0.216f, 0.0942f).setCenter(-0.45f, -0.18f, 20.35f));
        add(new ClockMole(0.259f, 0.113f).setCenter(0.22f, -0.17f, 20.35f));
        add(new ClockMole(0.173f, 0.0753f).setCenter(0.48f, -0.245f, 20.5f));
        add(new ClockMole(0.36f, 0.157f).setCenter(-0.12f, -0.335f, 20.85f));
        add(new ClockMole(0.36f, 0.157f).setCenter(0.25f, -0.48f, 21.25f));
        add(new ClockMole(0.36f, 0.157f).setCenter(-0.22f, -0.573f, 21.5f));

        m_clockieScore = 0;
        m_scoreHD = new glText(Integer.toString(m_clockieScore), 1.0f).setTextColor(1.0f, 1.0f, 1.0f, 1.0f).setTypeface(Typeface.BOLD);

        //  SCOREBOARD

        m_dlgLength = Common.m_screenWidthPerspectiveUnits / 19.0f;
        // The scoreboard is a square dialog, m_dlgLength on each side, placed left of the two
        // option dialogs.
        Dialog scoreboard = (Dialog) add(new Dialog(m_dlgLength, m_dlgLength, 2.0f));
        scoreboard.setOutlineColor(1.0f, 0.5f, 0.5f, 1.0f);
        scoreboard.setCenter(-Common.m_screenWidthPerspectiveUnits * 0.085f,
                Common.m_screenHeightPerspectivetUnits * 0.095f,
                19.1f);

        // The same glText is reused for the SCORE, DISMISS and SNOOZE labels. Each label is
        // re-rendered and measured before its plane is built.
        glText tmpText = new glText("SCORE", 1.0f).setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
        tmpText.buildTextBitmap(false);

        float tmpTextDim[] = tmpText.getTextPlaneDimensions();
        // Labels keep their aspect ratio at one fifth of the dialog height.
        tmpTextDim[0] = (m_dlgLength / 5.0f) * tmpTextDim[0] / tmpTextDim[1];
        tmpTextDim[1] = (m_dlgLength / 5.0f);

        glPlane title = (glPlane) scoreboard.add(new glPlane(tmpTextDim[0],tmpTextDim[1]));
        title.loadBitmap(tmpText.getTextBitmap()).setCenter(0, m_dlgLength * 0.25f, 0);

        m_score = (glPlane) scoreboard.add(new glPlane(m_dlgLength / 1.75f, m_dlgLength / 1.75f));
        m_score.setCenter(0, -m_dlgLength * 0.14f, 0);
        // The initial render shows 0.
        updateScore();

        //  SLEEP

        float btnLength = m_dlgLength;
        // Stays hidden until the score equals the dismiss count; incrementCount then zooms it in.
        m_sleep = (Dialog) add(new Dialog(btnLength, m_dlgLength, 2.0f));
        m_sleep.setOutlineColor(0.5f, 1.0f, 1.0f, 1.0f);
        m_sleep.setForegrondColor(0.0f, 0.0f, 0.0f, 0.75f);
        m_sleep.setCenter(Common.m_screenWidthPerspectiveUnits * 0.025f,
                Common.m_screenHeightPerspectivetUnits * 0.095f,
                19.1f);

        tmpText.setText("DISMISS").buildTextBitmap(true);

        tmpTextDim = tmpText.getTextPlaneDimensions();
        tmpTextDim[0] = (m_dlgLength / 5.0f) * tmpTextDim[0] / tmpTextDim[1];
        tmpTextDim[1] = (m_dlgLength / 5.0f);

        glPlane title1 = (glPlane) m_sleep.add(new glPlane(tmpTextDim[0], tmpTextDim[1]));
        title1.loadBitmap(tmpText.getTextBitmap()).setCenter(0, m_dlgLength * 0.3f, 0);
        title1.m_name = "title";

        glPlane btnFace = (glPlane) m_sleep.add(new glPlane(m_dlgLength / 1.75f, m_dlgLength / 1.75f));
        btnFace.loadBitmap(R.drawable.sleep_button, null).setCenter(0, -m_dlgLength * 0.14f, 0);

        m_sleep.showObject(false);

        // The dismiss choice is recorded before the back handling runs, so the flag is already set
        // when the scene is left.
        m_sleep.getBackgroundTouchable().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
        {
            @Override
            public Boolean call(Common.TouchEvent touchEvent)
            {
                TACommon.m_isSnooze = false;
                ((glActivity)Common.m_context).onBackPressed();
                return null;
            }
        });

        //  SNOOZE

        m_snooze = (Dialog) add( new Dialog(btnLength, m_dlgLength, 2.0f));
        m_snooze.setOutlineColor(0.5f, 1.0f, 1.0f, 1.0f);
        m_snooze.setForegrondColor(0.0f, 0.0f, 0.0f, 0.75f);
        m_snooze.setCenter(Common.m_screenWidthPerspectiveUnits * 0.085f,
                Common.m_screenHeightPerspectivetUnits * 0.095f,
                19.1f);

        tmpText.setText("SNOOZE").buildTextBitmap(true);

        tmpTextDim = tmpText.getTextPlaneDimensions();
        tmpTextDim[0] = (m_dlgLength / 5.0f) * tmpTextDim[0] / tmpTextDim[1];
        tmpTextDim[1] = (m_dlgLength / 5.0f);

        title1 = (glPlane) m_snooze.add(new glPlane(tmpTextDim[0], tmpTextDim[1]));
        title1.loadBitmap(tmpText.getTextBitmap()).setCenter(0, m_dlgLength * 0.3f, 0);

        btnFace = (glPlane) m_snooze.add(new glPlane(m_dlgLength / 1.75f, m_dlgLength / 1.75f));
        btnFace.loadBitmap(R.drawable.snooze_button, null).setCenter(0, -m_dlgLength * 0.14f, 0);

        m_snooze.showObject(false);

        // Mirrors the dismiss handler, but records snooze as true.
        m_snooze.getBackgroundTouchable().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
        {
            @Override
            public Boolean call(Common.TouchEvent touchEvent)
            {
                TACommon.m_isSnooze = true;
                ((Activity)Common.m_context).onBackPressed();
                return null;
            }
        });
    }

    /**
     * One hole with a clock that rises out of it and sinks back. It is driven by a timed state
     * machine and a tap handler that both change m_state.
     */
    private class ClockMole extends glMeshContainer
    {
        public static final int HIDE    = 0;
        public static final int WAITING = 1;
        public static final int UP      = 2;
        public static final int DOWN    = 3;

        private int m_state        = HIDE;

        private glPlane    m_moleHole;
        private Button     m_moleClock;
        private float      m_hopHeight;
        private float      m_hideLevel;
        /**
         * Makes only the first tap of each pop score. It is cleared, and the unsmashed image
         * restored, only when the clock is fully hidden again.
         */
        private boolean    m_isHit;

        public ClockMole( float width, float height)
        {
            this.m_name = "ClockMole";
            m_state     = HIDE;
            m_isHit     = false;
            m_moleHole  = (glPlane) add(new glPlane(width, height).loadBitmap(R.drawable.clock_hole, null));
            add( new Button(width, 2.25f * height).setColor(0, 0, 0, 0).setCenter( 0, -height * 0.9872f, 0.01f));

            // The clock is 63% of the hole width and keeps a 1.049 height-to-width ratio. For
            // width 0.36 the clock is 0.2268 by about 0.238, the hop height is about 0.202 and the
            // hide level is about -0.119.
            float clockWidth        = width * 0.63f;
            float clockHeight       = clockWidth * 1.049f;

            m_hopHeight = clockHeight * 0.85f;
            // Starting half the clock height below the hole centre keeps the clock hidden in the
            // HIDE and WAITING states.
            m_hideLevel = -clockHeight * 0.5f;

            m_moleClock = (Button) add(new Button( clockWidth, clockHeight)
                                  .loadBitmap(R.drawable.alarm_mr_clockie, "unsmashed")
                                  .loadBitmap(R.drawable.alarm_mr_clockie_broke, "smashed")
                                  .setCenter( 0.004f, m_hideLevel, 0.009f));

            m_moleClock.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
            {
                @Override
                public Boolean call(Common.TouchEvent touchInfo)
                {
                    if( !m_isHit )
                    {
                        m_isHit = true;
                        incrementCount();
                        m_moleClock.loadBitmap("smashed");
                        // Forcing DOWN makes a hit clock sink at once. If it is tapped at the hide
                        // level, the next DOWN step already meets the HIDE test, which resets it
                        // immediately.
                        m_state = DOWN;
                        Utils.playAudio(R.raw.alarm_smash, false, false);
                    }
                    return null;
                }
            });

            // Cycles HIDE -> WAITING -> UP -> DOWN; the return value is the delay until the next step
            m_moleClock.setUpdateHandler(new Callback<Integer>()
            {
                @Override
                public Integer call()
                {
                    if( m_state == HIDE )
                    {
                        m_state = WAITING;
                        // Math.random() is in [0,1), so the wait is between 1000 and 3999 ms
                        // before the clock appears.
                        return (int)(Math.random() * 3000.0) + 1000;
                    } else if( m_state == WAITING )
                    {
                        m_state = UP;
                        Utils.playAudio(R.raw.alarm_up, false, false);
                        return 40;
                    } else if( m_state == UP )
                    {
                        // Each 40 ms step moves a tenth of the hop height. Going from the hide
                        // level (-0.5 of the clock height) to the hop height (0.85 of it) takes
                        // about 16 steps, roughly 640 ms. Sinking takes the same.
                        m_moleClock.addToCenter(0, m_hopHeight * 0.1f, 0);
                        if( m_moleClock.getCenterCoordinate(1) - m_moleHole.getCenterCoordinate(1) >= m_hopHeight)
                        {
                            m_state = DOWN;
                        }
                        return 40;
                    } else
                    {
                        m_moleClock.addToCenter(0, -m_hopHeight * 0.1f, 0);
                        // Height is measured relative to the hole, so the test holds wherever the
                        // mole is placed.
                        if( m_moleClock.getCenterCoordinate(1) - m_moleHole.getCenterCoordinate(1) <= m_hideLevel)
                        {
                            m_state = HIDE;
                            if( m_isHit )
                            {
                                m_isHit = false;
                                m_moleClock.loadBitmap("unsmashed");
                            }
                        }
                        return 40;
                    }

                }
            });
        }

        /**
         * Targets are compared with equality, so each option dialog zooms in only once, at the
         * exact score. If both counts are equal, the else-if shows only the dismiss dialog. For
         * dismiss 10 and snooze 5, snooze appears at 5, dismiss at 10, and the score turns red at
         * 11.
         */
        private void incrementCount()
        {
            m_clockieScore++;
            if(m_clockieScore == m_clockieToSleep)
            {
                zoomShowOption(m_sleep);
            }
            else if(m_clockieScore == m_clockieToSnooze)
            {
                zoomShowOption(m_snooze);
            }  else if(m_clockieScore == Math.max(m_clockieToSleep, m_clockieToSnooze) + 1)
            {
                // The colour is set before updateScore re-renders, so the red shows in the same
                // hit's bitmap.
                m_scoreHD.setTextColor(1.0f, 0.25f, 0.25f, 1.0f);
            }
            updateScore();
        }
    }
}
