/*
 * Draws a set of vertices as GL line segments, pairing consecutive vertices. The constructors fill
 * the vertex, normal, texture and index buffers; every normal is +z. draw binds the shader inputs,
 * then chooses a single uniform color or a per-vertex color array according to SURFACE_TYPE. It
 * applies the transform and issues the draw while holding the object's semaphore.
 */
package com.teldevex.glObjects;

import android.opengl.GLES20;

import com.teldevex.utilities.tLog;

import java.nio.ShortBuffer;

public class glLine extends glMesh {

	/**
	 * Stays -1 until buildIndexBuffer sets it from the vertex data.
	 */
	protected int m_numberOfIndices = -1;
	protected ShortBuffer m_indexBuffer = null;
	/**
	 * One +z normal per vertex, for six vertices; buildNormalData repeats it for any count.
	 */
	private float[] NORMAL_DATA = {
			0f, 0f, 1f,
	        0f, 0f, 1f,
	        0f, 0f, 1f,
	        0f, 0f, 1f,
	        0f, 0f, 1f,
	        0f, 0f, 1f,  
	};
	
	/*****************************************
	 * CONSTRUCTORS
	 *****************************************/
	public glLine(float[] VERTEX_DATA) {
		// One vertex per three floats: two points are 6 floats, so 2 vertices and one line.
		m_vertexNum = ( VERTEX_DATA.length ) / 3;
		
		m_vertexBuffer = glUtils.converToBuffer(VERTEX_DATA);
		// buildNormalData sizes its output from m_vertexNum, so the count has to be set first.
		m_normalBuffer = glUtils.converToBuffer(buildNormalData());
		m_textureBuffer = glUtils.converToBuffer(TEXTURE_DATA);
		m_vertexBuffer = glUtils.converToBuffer(VERTEX_DATA);
		
		buildIndexBuffer(VERTEX_DATA);
	}
	
	public glLine(float[] pointFrom, float[] pointTo) {
		// The two points are joined into one array, giving a single segment.
		float[] VERTEX_DATA = glUtils.concatArrays(pointFrom, pointTo);
		m_vertexNum = ( VERTEX_DATA.length ) / 3;
		
		m_vertexBuffer = glUtils.converToBuffer(VERTEX_DATA);
		m_normalBuffer = glUtils.converToBuffer(buildNormalData());
		m_textureBuffer = glUtils.converToBuffer(TEXTURE_DATA);
		m_vertexBuffer = glUtils.converToBuffer(VERTEX_DATA);
		
		buildIndexBuffer(VERTEX_DATA);
	}
	
	/**
	 * Overridden to return null without touching the buffers, so a line's geometry comes only from
	 * its constructors.
	 */
	@Override
	public glMesh setMesh(float[] VERTEX_DATA) {
		return null;
	}
	
	@Override
	public void draw() {
		useProgram();
		
		// Set the position of the light
		GLES20.glUniform3f( m_lightPosHandle, m_sceneEyeLightPos[0], m_sceneEyeLightPos[1], m_sceneEyeLightPos[2] );

		// Pass in the position information
		GLES20.glVertexAttribPointer( m_positionHandle, 3, GLES20.GL_FLOAT, false, 0, m_vertexBuffer );
		GLES20.glEnableVertexAttribArray( m_positionHandle );

		// Pass in the normal information
		GLES20.glVertexAttribPointer(m_normalHandle, 3, GLES20.GL_FLOAT, false, 0, m_normalBuffer);
		GLES20.glEnableVertexAttribArray(m_normalHandle);
		
		// Tells the shader which color source to use, matching the branch below.
		GLES20.glUniform1i( m_surfaceHandle, SURFACE_TYPE );
		
		// Surface type 0 uses a single color, surface type 1 uses a color array
		if( SURFACE_TYPE == 0 ) {
			// The effective alpha is color alpha times global alpha times object alpha: 1 × 0.5 ×
			// 0.5 = 0.25.
			float[] tmpColor = {
				m_rgba[0],
				m_rgba[1],
				m_rgba[2],
				(m_rgba[3] * m_globalAlpha * m_alpha)
			};
			GLES20.glUniform4fv( m_colorStaticHandle, 1, tmpColor, 0 );
		}
		else if( SURFACE_TYPE == 1 ) {
			// Pass in the color information
			GLES20.glVertexAttribPointer(m_colorHandle, 4, GLES20.GL_FLOAT, false, 0, m_colorBuffer);
			GLES20.glEnableVertexAttribArray(m_colorHandle);
		}
		
		try {
			m_semaphore.acquire();
			applyTransform();
	
			// A count of -1 only logs an error, and nothing is drawn.
			if( m_vertexNum == -1 ) {
				tLog.e("glMesh::draw()", "Unknown number of vertices to draw.");
			}
			else {
				// GL_LINES joins vertices 0-1, 2-3 and so on: 4 vertices draw 2 segments, and with
				// an odd count the last vertex is left unpaired.
				GLES20.glDrawArrays (GLES20.GL_LINES, 0, m_vertexNum);
			}
	
			GLES20.glDisableVertexAttribArray( m_positionHandle );
			GLES20.glDisableVertexAttribArray( m_colorHandle );
			m_semaphore.release();
		}
		catch (InterruptedException e) {
			System.out.println ( e );
		}
	}
	
	/**
	 * NORMAL_DATA repeated until every vertex has its normal.
	 */
	private float[] buildNormalData() {
		// Example: 2 vertices need 6 floats, taken straight from NORMAL_DATA; 8 vertices need 24
		// floats, and the modulo wraps the index back to 0 at 18.
		float[] normals = new float[m_vertexNum * 3];
		for (int i = 0; i < normals.length; i++) {
			normals[i] = NORMAL_DATA[i % NORMAL_DATA.length];
		}
		return normals;
	}
	
	private void buildIndexBuffer(float[] VERTEX_DATA) {
		// Indices run 0 to n-1 in vertex order, one per vertex.
		m_numberOfIndices = VERTEX_DATA.length / 3;
		short[] ixData = new short[ m_numberOfIndices];
		
		for (int i = 0; i < m_numberOfIndices; i++) {
			ixData[i] = (short)i;
		}
		
		m_indexBuffer = glUtils.converToBuffer(ixData);
	}
}
