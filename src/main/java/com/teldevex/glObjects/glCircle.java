/*
 * Builds a flat circle mesh as a zigzag triangle strip. createCircleCoords samples the rim every
 * m_degreesPerVertex degrees as x, y, z triples. createZigZagCircleCoords reorders those points,
 * alternating from the end and the start of the ring, so consecutive triples cross the circle.
 * glZigZag.buildFullArray turns the reordered points into the mesh. The third constructor skips
 * the first two steps and takes an already reordered array.
 */
package com.teldevex.glObjects;

/******************************************************************************
 * This create a circle made out of even number of triangles
 * The number of triangles created is determined by m_degrees per vertex
 ******************************************************************************/

public class glCircle extends glMesh {

	/**
	 * With 3 degrees per sample, a full circle has 360 / 3 = 120 rim points.
	 */
	private static final short m_degreesPerVertex = 3;
	private float[] m_circleVertices;
	private float[] m_zigZagVertices;

	/****************************************************************
	 * Constructors
	 ****************************************************************/
	
	public glCircle(float radius) {
		m_circleVertices = createCircleCoords(radius, false);
		m_zigZagVertices = createZigZagCircleCoords(m_circleVertices);
		setMesh(glZigZag.buildFullArray(m_zigZagVertices));
	}
	
	public glCircle(float radius, float xpos, float ypos, float zpos) {
        setCenter(xpos, ypos, zpos);
		m_circleVertices = createCircleCoords(radius, false);
		m_zigZagVertices = createZigZagCircleCoords(m_circleVertices);
		setMesh(glZigZag.buildFullArray(m_zigZagVertices));
	}

	public glCircle(float[] zzVertices) {
		m_zigZagVertices = zzVertices;
        setMesh(glZigZag.buildFullArray(zzVertices));
	}
	
	/****************************************************************
	 * Functions
	 ****************************************************************/

	/************************************
	 * Vertex Functions
	 ************************************/
	
	public static float[] createCircleCoords(float radius, boolean overlap) {
		return createCircleCoords(radius, 0, 360, 0.0f, overlap);
	}
	
	public static float[] createCircleCoords(float radius, int degFrom, int degTo, float zpos, boolean overlap) {
		// Example for 0 to 360 degrees: 360 / 3 = 120 points, times 3 floats = 360 floats, plus 3
		// more when overlap is requested.
		int numberOfVertices = (degTo - degFrom) / m_degreesPerVertex * 3;
		
		if (overlap)
			numberOfVertices += 3;
				
		float[] coords = new float[numberOfVertices];
		
		int index = 0;
		
		for (int deg = degFrom; deg < degTo; deg += m_degreesPerVertex) {
			// Negating cosine and sine shifts each sample by 180 degrees: deg 0 gives (-radius, 0)
			// and deg 90 gives (0, -radius).
			coords[index++] = (-radius * (float)Math.cos(Math.toRadians(deg)));
			coords[index++] = (-radius * (float)Math.sin(Math.toRadians(deg)));
			coords[index++] = (zpos);
		}

		// Overlap repeats the first point at the end, closing the ring.
		if (overlap) {
			coords[index++] = coords[0];
			coords[index++] = coords[1];
			coords[index++] = coords[2];
		}
		
		return coords;
	}
	
	/**
	 * With 120 points (360 floats), i runs 0 to 177 in steps of 3, so there are 60 passes of 6
	 * floats each, filling the output exactly in the order point 119, point 0, point 118, point 1,
	 * down to point 60, point 59.
	 */
	public static float[] createZigZagCircleCoords(float[] vertices) {
		float[] zigZagCoords = new float[vertices.length];
		int index = 0;
		
		for (int i = 0; i < vertices.length / 2; i += 3) {
			zigZagCoords[index++] = (vertices[vertices.length - 3 - i]);	// X value
			zigZagCoords[index++] = (vertices[vertices.length - 2 - i]);	// Y value
			zigZagCoords[index++] = (vertices[vertices.length - 1 - i]);	// Z value
			zigZagCoords[index++] = (vertices[i]);							// X value
			zigZagCoords[index++] = (vertices[i + 1]);						// Y value
			zigZagCoords[index++] = (vertices[i + 2]);						// Z value
		}
		
		return zigZagCoords;
	}
}
