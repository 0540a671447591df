/*
 * Runs a search-style dismissal scene: several shaking clocks, each with a repeating ring, sit at
 * random spaced positions in a dark lobby image. Dragging anywhere pans the room behind a fixed
 * dark overlay and a magnifying-glass image, and tapping a clock sets m_isSnooze to false and
 * leaves through onBackPressed. buildScene must fill m_points and m_zpos before any RingingClock
 * is built, because each constructor places itself against those shared values.
 */
package com.teldevex.touchAlarmLite.Scene;

import android.app.Activity;
import android.content.Context;

import com.teldevex.glObjects.glCircle;
import com.teldevex.glObjects.glCircleWall;
import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glMesh;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glScene;
import com.teldevex.glObjects.glZigZag;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.Button;

import java.util.Vector;

public class MysteryHunt extends glScene {

	/**
	 * A placed clock position, kept so later clocks can keep their distance.
	 */
	private class Point {
		public float x;
		public float y;
		public Point(float xpos, float ypos) {
			x = xpos;
			y = ypos;
		}
	}
	
	private class RingingClock extends glMeshContainer {
		private glDrawable m_ring;
		private glMesh clockie;
		
		public RingingClock(float width, float height) {
			m_ring = add(new glCircleWall(0.8f*width, width, 0.0f));
			// Clock
			clockie = (Button) add(new Button(width, height).loadBitmap(R.drawable.alarm_mr_clockie,"clock"));
			clockie.setUpdateHandler(new Callback<Integer>() {
				@Override
				public Integer call() {
					// Each update gives a random tilt of about -12 to 13 on every axis and a drift
					// of up to 0.015 either way, so the clock shakes around its spot.
					clockie.setRotation((float) Math.random()*25 - 12, (float) Math.random()*25 - 12, (float) Math.random()*25 - 12);
					clockie.addToCenter((float)Math.random()*0.03f - 0.015f, (float)Math.random()*0.03f - 0.015f, 0);
					return 70;
				}
			});
			clockie.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
				@Override
				public Boolean call(Common.TouchEvent t) {
					TACommon.m_isSnooze = false;
					((Activity)Common.m_context).onBackPressed();
					return null;
				}			
			});
			
			// Ring animation
			m_ring.setUpdateHandler(new Callback<Integer>() {
				@Override
				public Integer call() {
					// The ring grows by 0.08 per step from 0.1, fading as sqrt(3 - scale)/3 (about
					// 0.57 at 0.1, 0.33 at 2), then restarts at the clock's current center once
					// scale reaches 3.
					if(m_ring.getGlobalScale() >= 3) {
						m_ring.setGlobalScale(0.1f);
						m_ring.setAlpha(1);
						float []pos = clockie.getCenter();
						m_ring.setCenter(pos[0], pos[1], 1);
						return (int)(40 + Math.random()*500);
					}
					m_ring.setGlobalScale(m_ring.getGlobalScale() + 0.08f);
					m_ring.setAlpha((float)(Math.sqrt(Math.max(0, 3-m_ring.getGlobalScale()))/3));
					return 35;
				}
			});
			setRandomPosition();
		}
		
		/**
		 * Rejection sampling: x in -7.5 to 7.5 and y in -4.5 to 4.5 are redrawn while they lie
		 * within 1.4 of any stored point, including the origin seeded in buildScene.
		 */
		private void setRandomPosition() {
			float xpos, ypos;
			do {
				Boolean collision = true;
				xpos = (float)Math.random()*15 - 7.5f;
				ypos = (float)Math.random()*9 - 4.5f;
				for(int i = 0; i < m_points.size(); i++) {
					float diffX = xpos - m_points.get(i).x;
					float diffY = ypos - m_points.get(i).y;
					if(Math.sqrt(diffX*diffX + diffY*diffY) < 1.4) {
						collision = false;
					}
				}
				if(!collision) continue;
				break;
			} while(true);
			
			m_points.add(new Point(xpos, ypos));
			setCenter(xpos, ypos, m_zpos);
			// Each clock sits slightly deeper than the previous one, so overlapping clocks never
			// share a depth.
			m_zpos += 0.01f;
		}
	}
	
	private float m_zpos;
	private glMeshContainer m_room;
	private glPlane m_magnifyGlass;
	private Vector<Point> m_points;
	
	public MysteryHunt(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void buildScene() {
		// One dismiss count gives 1 clock, and three give 5.
		int numClocks = TACommon.m_dismissCount*2-1;
		m_points = new Vector<Point>();
		// Seeding the origin keeps every clock at least 1.4 away from the starting center.
		m_points.add(new Point(0,0));
		m_zpos = 1;
		// A custom drawable: draw() below draws it, 14 units deeper, and the container does not.
		m_room = (glMeshContainer) addCustomDrawable(new glMeshContainer());
		float roomWidth, roomHeight;
		// Keeps the lobby image's 4288:2300 aspect, fitting the width in LANDSCAPE and the
		// height otherwise.
		if (Common.m_screenOrientation == Common.LANDSCAPE) {
			roomWidth = Common.m_screenWidthPerspectiveUnits;
			roomHeight = 2300*roomWidth/4288.0f;
		}
		else {
			roomHeight = Common.m_screenHeightPerspectivetUnits;
			roomWidth = 4288*roomHeight/2300.0f;
		}
		m_room.add(new glPlane(roomWidth, roomHeight).loadBitmap(R.drawable.lobby,null));
		m_room.add(new glPlane(1.5f*roomWidth, 1.5f*roomHeight).setColor(0, 0, 0, 1));
		for(int i = 0; i < numClocks; ++i) {
			m_room.add(new RingingClock(0.5f, 0.5f));
		}
		
		//Add the sharpshooter
		float []circle = glCircle.createCircleCoords(0.25f, true);
		float []rect = new float[circle.length];
		float []vertex = glZigZag.createRectCoords(1.25f, 1.25f);
		int i = 0;
		for(; i < rect.length-3; i++) {
			rect[i] = vertex[i/((circle.length-3)/4)*vertex.length/4+i%3];
		}
		// The final triple repeats the first corner, so the rectangle run ends where it starts.
		rect[i++] = vertex[0];
		rect[i++] = vertex[1];
		rect[i++] = vertex[2];
		
		// A nearly opaque dark overlay with a round opening, drawn at depth 22 in front of the
		// room.
		add(new glZigZag(circle, rect).setCenter(0, 0, 22).setColor(0.08f, 0.08f, 0.08f, 0.9f));
		// The invisible touch catcher spans the larger screen dimension so drags register anywhere
		// on screen.
		float size = Math.max(Common.m_screenWidthPerspectiveUnits, Common.m_screenHeightPerspectivetUnits);
		m_magnifyGlass = new glPlane(0.7354839f, 0.8f);
		m_magnifyGlass.setCenter(0.07f, -0.15f, 22.1f).loadBitmap(R.drawable.magnifying_glass,null);
		addCustomDrawable(m_magnifyGlass);
		addCustomDrawable(new Button(size, size).setCenter(0, 0, 0).setColor(0, 0, 0, 0).attachActionCallback(Common.TOUCH_MOVE, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent t) {
				// The room moves by the negated drag delta divided by pixel density.
				m_room.addToCenter(-t.m_deltaX / Common.m_pixelDensity, -t.m_deltaY / Common.m_pixelDensity, 0);
				return null;
			}
		}));
	}
	
	@Override
	public void draw() {
		super.draw();
		m_room.addToCenter(0, 0, 14);
		m_room.draw();
		// Undoing the depth offset keeps the room's stored center as the drag handler last left
		// it.
		m_room.addToCenter(0, 0, -14);
		pushMatrix();
			// The magnifying glass is drawn last, inside its own push and pop.
			m_magnifyGlass.draw();
		popMatrix();
	};
}
