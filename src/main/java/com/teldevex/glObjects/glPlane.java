package com.teldevex.glObjects;

/**
 * A flat w by h rectangle centred on the origin, made of two triangles. Images loaded onto it
 * cover it whole.
 */
public class glPlane extends glMesh {

	public glPlane(float w, float h) {
		setMesh(glZigZag.buildFullArray(glZigZag.createRectZigZagCoords(w, h)));
	}
}
