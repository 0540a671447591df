package com.teldevex.glObjects;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws one 10-pixel white point at (m_xp, m_yp, m_zp). The model matrix is replaced by identity.
 */
public class glPoint extends glMesh{

	// Vertex shader code
	public static final String VERTEX_SHADER_CODE =
			"uniform mat4 u_MVPMatrix;"
					+ "attribute vec4 a_Position;"
					+ "void main() {"
					+ "\t\tgl_Position = u_MVPMatrix * a_Position;"
					+ "\t\tgl_PointSize = 10.0;"
					+ "}";
	
	// Fragment shader code
	public static final String FRAGMENT_SHADER_CODE = 
			"precision mediump float;"
					+ "void main() {"
					+ "\t\tgl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);"
					+ "}";

	private int m_pointMVPMatrixHandle;
	private int m_pointPositionHandle;
	
	public glPoint(){

		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_CODE);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_CODE);

		// Create empty OpenGL ES program
		m_programShader = GLES20.glCreateProgram();

		// add the vertex shader to program
		GLES20.glAttachShader(m_programShader, vertexShader);

		// add the fragment shader to program
		GLES20.glAttachShader(m_programShader, fragmentShader);

		// Bind attributes
		GLES20.glBindAttribLocation(m_programShader, 0, "a_Position");

		// creates OpenGL ES program executables
		GLES20.glLinkProgram(m_programShader);

		// Locations are read only after linking. a_Position was bound to 0 before the link, so the
		// position handle resolves to 0.
		m_pointMVPMatrixHandle = GLES20.glGetUniformLocation(m_programShader, "u_MVPMatrix");
		m_pointPositionHandle = GLES20.glGetAttribLocation(m_programShader, "a_Position");

	}
	
	public void draw() {
        // An identity model means MVP = projection * view, ignoring any container transform.
        float tmpMatrix[] = new float[16]; Matrix.setIdentityM(tmpMatrix, 0);
		GLES20.glUseProgram(m_programShader);
		// glVertexAttrib3f sets a constant attribute value (w defaults to 1). Disabling the array
		// makes GL use that constant, so no vertex buffer is needed.
		GLES20.glVertexAttrib3f(m_pointPositionHandle, m_xp, m_yp, m_zp);
		GLES20.glDisableVertexAttribArray(m_pointPositionHandle);
        Matrix.multiplyMM(m_MVP, 0, m_viewMatrix, 0, tmpMatrix, 0);
        // The product goes to tmpMatrix, since multiplyMM's result may not overlap an input.
        Matrix.multiplyMM(tmpMatrix, 0, m_projectionMatrix, 0, m_MVP, 0);
		GLES20.glUniformMatrix4fv( m_pointMVPMatrixHandle, 1, false, tmpMatrix, 0);
		// A single vertex, fed by the constant attribute above.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
	}

}
