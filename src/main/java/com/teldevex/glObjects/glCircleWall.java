/*
 * Builds a cylinder, or a truncated cone when the two radii differ, from m_numberOfSegments
 * identical zigzag strips. buildCircleWall samples a front ring and a back ring, cuts one
 * segment's worth of points from the start of each, and adds one glZigZag per segment, each
 * rotated further about z. The boolean constructor builds nothing, so buildCircleWall must be
 * called afterwards. setColor applies one color to every child strip.
 */
package com.teldevex.glObjects;

public class glCircleWall extends glMeshContainer {

	/**
	 * 20 segments of 18 degrees each.
	 */
	private static final int m_numberOfSegments = 20;
	private float[] m_frontVertices;
	private float[] m_backVertices;
    private boolean m_objectIsCentered = true;

    public glCircleWall(float radius, float height) {
		buildCircleWall(radius, radius, height);
	}

	public glCircleWall(float fRadius, float bRadius, float height) {
		buildCircleWall(fRadius, bRadius, height);
	}

    public glCircleWall(boolean center) {
        // Only the centering choice is stored; it takes effect when buildCircleWall is called.
        m_objectIsCentered = center;
    }

	public void buildCircleWall(float frontRadius, float backRadius, float height) {

        // Centered walls span +height/2 to -height/2; otherwise the front ring sits at z = 0 and
        // the back ring at -height.
        if (m_objectIsCentered) {
            m_frontVertices = glCircle.createCircleCoords(frontRadius, 0, 360, height / 2f, false);
            m_backVertices = glCircle.createCircleCoords(backRadius, 0, 360, -height / 2f, false);
        }
        else {
            m_frontVertices = glCircle.createCircleCoords(frontRadius, 0, 360, 0f, false);
            m_backVertices = glCircle.createCircleCoords(backRadius, 0, 360, -height, false);
        }

        float[] segmentF = getCircleSegment(m_frontVertices);
        float[] segmentB = getCircleSegment(m_backVertices);

        for (int i = 0; i < m_numberOfSegments; i++) {
            glMesh segment = new glZigZag(segmentF, segmentB);
            // Integer arithmetic: segment 3 gets 3 * 360 / 20 = 54 degrees about z.
            segment.setRotation(0f, 0f, i * 360 / m_numberOfSegments);
            add(segment);
        }
	}

    private float[] getCircleSegment(float[] circle) {
        // One segment's share of the circle plus one extra vertex for overlap
        float[] seg = new float[(circle.length / m_numberOfSegments) + 3];

        for (int i = 0; i < seg.length; i++) {
            seg[i] = circle[i];
        }

        return seg;
    }
	
	public float[] getFrontCircleVertices() {
		return m_frontVertices;
	}
	
	public float[] getBackCircleVertices() {
		return m_backVertices;
	}

    private float[] addOverlap(float[] circleCoords) {
        // Returns a new array three floats longer; the input array is left unchanged.
        float[] newCircleCoords = new float[circleCoords.length + 3];

        for (int i = 0; i < circleCoords.length; i++) {
            newCircleCoords[i] = circleCoords[i];
        }

        // An extra set of coordinates is needed to get the zigzag to wrap around
        newCircleCoords[circleCoords.length] = circleCoords[0];
        newCircleCoords[circleCoords.length + 1] = circleCoords[1];
        newCircleCoords[circleCoords.length + 2] = circleCoords[2];

        return newCircleCoords;
    }
	
	public glCircleWall setColor(float r, float g, float b, float a) {

		// Each child is cast to glMesh, and the method returns this so calls can be chained.
		for (int i = 0; i < m_container.size(); i++) {
			((glMesh)m_container.get(i)).setColor(r, g, b, a);
		}

		return this;
	}
}
