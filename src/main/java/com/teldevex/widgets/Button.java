package com.teldevex.widgets;

import com.teldevex.glObjects.glMesh;
import com.teldevex.glObjects.glZigZag;

/**
 * Create a generic button which triggers an action when pressed
 */
public class Button extends glMesh {
	//Parameters which makes this specific Key possible
	protected float m_width;
	protected float m_height;

	/**
	 * Build Button on the default view of the screen. 
	 */
	public Button(float width, float height) {
		// Size is stored before building so rebuildButton and the constructor leave the same
		// state.
		m_width = width;
		m_height = height;
		buildButton(width, height);
	}

	/**
	 * Defaulf method to rebuild Key on default view.  For initialization of new Key objects,
	 * @param width Width of Key
	 * @param height Height of Key.
	 */
	public void rebuildButton(float width, float height) {
		m_width = width;
		m_height = height;
		buildButton(width, height);
	}

	/**
	 * Default method to build Key: sets the mesh and its action region.
	 * @param width Width of Key
	 * @param height Height of Key.
	 */
	private void buildButton(float width, float height) {
		// Corners in the order top-left, bottom-left, top-right, bottom-right, centered on the
		// origin.
		float[] actionRegion = new float[] {
				-width/2.0f, height/2.0f, 0.0f, -width/2.0f, -height/2.0f, 0.0f, 
				width/2.0f, height/2.0f, 0.0f, width/2.0f, -height/2.0f, 0.0f
		};
		// Six indices make two triangles, 0-1-2 and 1-3-2. Both wind counterclockwise, as the
		// cross-product test in ActionRegion requires.
		short[] default_indices = new short[6];
		default_indices[0] = 0;
		default_indices[1] = 1;
		default_indices[2] = 2;
		default_indices[3] = 1;
		default_indices[4] = 3;
		default_indices[5] = 2;

		//Build with triangle strips
		setMesh(glZigZag.buildFullArray(actionRegion));

		attachActionRegion(actionRegion, default_indices);
	}
}
