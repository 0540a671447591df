package com.teldevex.widgets;

import com.teldevex.glObjects.glMesh;
import com.teldevex.glObjects.glScene;
import com.teldevex.glObjects.glUtils;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;

/**
 * Class which registers an active region and touch actions with that region.
 */
public class ActionRegion {
	/**
	 * The defaults are no-op callbacks, so doAction can invoke any slot before attachAction
	 * replaces it.
	 */
	private Callback m_actionDown = new Callback<Boolean>() {
		@Override
		public Boolean call(Common.TouchEvent touchEvent) {
			return null;
		}
	};
	
	private Callback m_actionUp = new Callback<Boolean>() {
		@Override
		public Boolean call(Common.TouchEvent touchEvent) {
			return null;
		}
	};
	
	private Callback m_actionMove = new Callback<Boolean>() {
		@Override
		public Boolean call(Common.TouchEvent touchEvent) {
			return null;
		}
	};
	
	//Callbacks
	private Callback m_actionClick = new Callback<Boolean>() {
		@Override
		public Boolean call(Common.TouchEvent touchEvent) {
			return null;
		}
	};

	private glMesh m_parentMesh = null;
	private float[] m_actionRegion = null;
	private short[] m_actionIndices = null;
	
	/**
	 * Four xyz points: [0-2] minimum x, [3-5] maximum x, [6-8] maximum y, [9-11] minimum y.
	 */
	private float[] m_criticalPoints = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};   // W-P, E-P, N-P, S-P
	private float m_criticalDistance = 0.0f;
	
	/**
	 * Register a specific Key Region.
	 * Action Region should match that of a key region that your are attaching it to
	 * @param actionRegion Coordinates of the region
	 * @param indices Indicies associated with the actionRegion
	 * @param parent Parent Key which has this Action Region
	 */
	public void registerActionRegion(float[] actionRegion, short[] indices, glMesh parent) {
		// Also sets m_criticalDistance. actionRegion must hold at least one xyz triple.
		extractCriticalRegion(actionRegion, m_criticalPoints);
		
		m_actionRegion = actionRegion;
		m_actionIndices = indices;
		m_parentMesh = parent;
	}
	
	/**
	 * Associated an action to this key region.
	 * @param action Action you want to attach with this region (1 = down, 2 = up, 3 = click, 4 = move)
	 * @param cb Callback method to be called if region is pressed and action attached match action done on this region
	 */
	public void attachAction(int action, Callback cb) {
		// Codes match m_touchType in doAction and other codes are ignored. cb must not be null, or
		// doAction will throw.
		if(action == Common.TOUCH_CLICK) {
			m_actionClick = cb;
		} else if (action == Common.TOUCH_DOWN) {
			m_actionDown = cb;
		} else if (action == Common.TOUCH_UP) {
			m_actionUp = cb;
		} else if (action == Common.TOUCH_MOVE) {
			m_actionMove = cb;
		}
	}
	
	/**
	 * Responsible for action which will be carried out.
	 * @param eventInfo Touch event model
	 */
	public void doAction(Common.TouchEvent eventInfo) {
		int action = eventInfo.m_touchType;
		if(action == Common.TOUCH_CLICK) {
			m_actionClick.call(eventInfo);
		} else if (action == Common.TOUCH_DOWN) {
			m_actionDown.call(eventInfo);
		} else if (action == Common.TOUCH_UP) {
			m_actionUp.call(eventInfo);
		} else if (action == Common.TOUCH_MOVE) {
			m_actionMove.call(eventInfo);
		}
	}
	
	/**
	 * Determining if this button is in its region
	 * @param pushLocation Location of click/touch in pixels (x and y)
	 * @return True if button is within its region
	 */
	public boolean isInRegion(float[] pushLocation) {
		// A projection of -1 means no projection is applied and cameraDistance is unused.
		return isInRegion(pushLocation, -1, 0.0f);
	}

	/**
	 * Determining if this button is in its region based on projection specified
	 * @param pushLocation Location of click/touch in pixels (x and y)
	 * @param projectionType Type of projection(ORTHOGRAPHIC or PERSPECTIVE)
	 * @param cameraDistance Distance of the camera
	 * @return True if button is within its region
	 */
	public boolean isInRegion(float[] pushLocation, int projectionType, float cameraDistance) {
		boolean isIn = false;
		
		// Holds x, y, z and rotation in degrees. registerActionRegion must have set the parent
		// mesh first.
		float[] transformMatrix = m_parentMesh.getCenterInfo();

		// The circle test is cheap; triangles are tested only when the touch passes it.
		if(withinCriticalPoints(pushLocation, transformMatrix, cameraDistance, projectionType)) {
			float[] transformedVertices = transformPoints(m_actionRegion, transformMatrix, cameraDistance, projectionType);
			for(int i = 0; i < m_actionIndices.length; i+=3) {
				int stride3 = 3;
				// Indices come in threes, and each index times 3 is the offset of that vertex's x.
				int triOffset0 = m_actionIndices[i+0] * stride3;
				int triOffset1 = m_actionIndices[i+1] * stride3;
				int triOffset2 = m_actionIndices[i+2] * stride3;
	
				float vPAx = transformedVertices[triOffset0]   - pushLocation[0];
				float vPAy = transformedVertices[triOffset0+1] - pushLocation[1];
				float vPBx = transformedVertices[triOffset1]   - pushLocation[0];
				float vPBy = transformedVertices[triOffset1+1] - pushLocation[1];
				float vPCx = transformedVertices[triOffset2]   - pushLocation[0];
				float vPCy = transformedVertices[triOffset2+1] - pushLocation[1];
	
				// Cross products of the vectors from the touch to each pair of vertices. Take
				// triangle (0,0),(1,0),(0,1) and a touch at (0.25,0.25): cp0 = 0.0625 + 0.1875 =
				// 0.25.
				float cp0 = vPAx*vPBy - vPBx*vPAy;
				float cp1 = vPBx*vPCy - vPCx*vPBy;
				float cp2 = vPCx*vPAy - vPAx*vPCy;
	
				// Only counterclockwise triangles can match. A touch exactly on an edge gives 0
				// and counts as outside.
				if(cp0 <= 0 || cp1 <= 0 || cp2 <= 0 ) {
					//Touch is outside this triangle; check the next one
				} else {
					//All cross products are positive, so the touch is inside this triangle
					isIn = true;
					break;
				}
			}
		}

		return isIn;
	}
	
	/**
	 * Determines the extreme points of the Action region and the largest distance of them from the origin. 
	 * @param actionRegion Action region of button
	 * @param criticalRegion Float array which will be assigned critical point
	 */
	private void extractCriticalRegion(float[] actionRegion, float[] criticalRegion) {
		// All four extremes start at the first vertex so that every comparison has a real value.
		criticalRegion[0] = actionRegion[0];
		criticalRegion[1] = actionRegion[1];
		criticalRegion[2] = actionRegion[2];
		criticalRegion[3] = actionRegion[0];
		criticalRegion[4] = actionRegion[1];
		criticalRegion[5] = actionRegion[2];
		criticalRegion[6] = actionRegion[0];
		criticalRegion[7] = actionRegion[1];
		criticalRegion[8] = actionRegion[2];
		criticalRegion[9] = actionRegion[0];
		criticalRegion[10] = actionRegion[1];
		criticalRegion[11] = actionRegion[2];
		
		for(int a = 0; a < actionRegion.length; a+=3) {
			if(actionRegion[a] < criticalRegion[0]) {
				criticalRegion[0] = actionRegion[a];
				criticalRegion[1] = actionRegion[a+1];
				criticalRegion[2] = actionRegion[a+2];
			} else  {
				if(actionRegion[a] > criticalRegion[3]) {
					criticalRegion[3] = actionRegion[a];
					criticalRegion[4] = actionRegion[a+1];
					criticalRegion[5] = actionRegion[a+2];
				}
			}
		
			if(actionRegion[a+1] > criticalRegion[7]) {
				criticalRegion[6] = actionRegion[a];
				criticalRegion[7] = actionRegion[a+1];
				criticalRegion[8] = actionRegion[a+2];
			} else {
				if(actionRegion[a+1] < criticalRegion[10]) {
					criticalRegion[9] = actionRegion[a];
					criticalRegion[10] = actionRegion[a+1];
					criticalRegion[11] = actionRegion[a+2];
				}
			}
		}
		
		// Distances are 2D from the local origin, ignoring z. For a 4 x 2 button every extreme is
		// a corner at √5 ≈ 2.236.
		float dE = (float)Math.sqrt(criticalRegion[0]*criticalRegion[0] + criticalRegion[1]*criticalRegion[1]);
		float dW = (float)Math.sqrt(criticalRegion[3]*criticalRegion[3] + criticalRegion[4]*criticalRegion[4]);
		float dN = (float)Math.sqrt(criticalRegion[6]*criticalRegion[6] + criticalRegion[7]*criticalRegion[7]);
		float dS = (float)Math.sqrt(criticalRegion[9]*criticalRegion[9] + criticalRegion[10]*criticalRegion[10]);
		
		m_criticalDistance = Math.max(Math.max(Math.max(dE,dW), dN), dS);
	}

	/**
	 * Rotates and translates points based on the center info of the mesh (x, y, z, rotation in degrees).
	 * @param originalPoints Original points
	 * @param meshCentricInfo Information of the center of the Mesh
	 * @param cameraDistance Distance from the camera
	 * @param projectionType Type of projection (1 = perspective)
	 * @return Transformed points as float array
	 */
	public float[] transformPoints(float[] originalPoints, float[] meshCentricInfo, float cameraDistance, int projectionType) {
		float[] transformedVertices = new float[originalPoints.length];
		
		// Rotates about z by meshCentricInfo[3] degrees, then translates; z is only translated.
		// For example, (1,0) at 90° becomes (0,1) plus the center.
		double rad = Math.toRadians(meshCentricInfo[3]);
		
		for(int i = 0; i < originalPoints.length; i+=3) {
			transformedVertices[i]   = (meshCentricInfo[0] + (float)(originalPoints[i]*Math.cos(rad) - originalPoints[i+1]*Math.sin(rad)));
			transformedVertices[i+1] = (meshCentricInfo[1] + (float)(originalPoints[i+1]*Math.cos(rad) + originalPoints[i]*Math.sin(rad)));
			transformedVertices[i+2] = (meshCentricInfo[2] + originalPoints[i+2]);
		}

		if(projectionType == glScene.PERSPECTIVE) {
			glUtils.projectToScreen(transformedVertices, cameraDistance);
		}
		
		return transformedVertices;
	}
	
	/**
	 * Determines if the passed pushLocation is within the critical distance of the mesh center. 
	 * If for whatever reason the mesh is not drawn within the area, then there's no need to determine anything else
	 * @param pushLocation Location of click/touch (x and y)
	 * @param meshCentricInfo Information of the center of the Mesh
	 * @param cameraDistance Distance from the camera
	 * @param projectionType Type of projection (1 = perspective)
	 * @return True if location clicked is within the critical distance.  False otherwise
	 */
	public boolean withinCriticalPoints(float[] pushLocation, float[] meshCentricInfo, float cameraDistance, int projectionType) {
		boolean isIn = false;
		// Two xyz points: the radius packed as (r, 0, z), then the mesh center. Projecting both
		// keeps the radius in the same space as the center.
		float[] tmpResults = {m_criticalDistance, 0.0f, meshCentricInfo[2], 
				meshCentricInfo[0], meshCentricInfo[1], meshCentricInfo[2]};

		if(projectionType == glScene.PERSPECTIVE) {
			glUtils.projectToScreen(tmpResults, cameraDistance);
		}

		float disToTouch = glUtils.distance(pushLocation[0], pushLocation[1], tmpResults[3], tmpResults[4]);
		
		// A touch exactly on the radius counts as inside.
		if(disToTouch > tmpResults[0]) {
			//Do nothing; default is already false;
		} else {
			isIn = true;
		}

		return isIn;
	}
}
