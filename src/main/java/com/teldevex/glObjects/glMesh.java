package com.teldevex.glObjects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.tLog;
import com.teldevex.widgets.ActionRegion;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Objects;

/******************************************************************************
 * The glMesh class is a drawable made of a plain triangle list (9 floats per
 * triangle). It is drawn with one colour (SURFACE_TYPE 0), one colour per
 * vertex (SURFACE_TYPE 1) or one of its images (SURFACE_TYPE 2, tinted by
 * the colour). Images are kept under keys so the mesh can switch between them;
 * they are uploaded to GL on the GL thread, in draw().
 ******************************************************************************/
public class glMesh extends glDrawable {

	// The default program, set by TARenderer once the shaders are linked
	public static int m_programShader = -1;

	protected float[] m_MVP = new float[16];
	// The model-view matrix; multiplyMM's result may not overlap an input, so it has its own array
	protected float[] m_MV = new float[16];
	// Free points a scene can keep with the mesh (CowHunt keeps its boat's rest position here)
	public float[] m_keyPoints = null;

	protected int m_vertexNum = -1;
	protected FloatBuffer m_vertexBuffer = null;
	protected FloatBuffer m_normalBuffer = null;
	protected FloatBuffer m_textureBuffer = null;
	protected FloatBuffer m_colorBuffer = null;

	// Texture coordinates of the two triangles of a rectangle; setMesh replaces them
	protected float[] TEXTURE_DATA = {
			0f, 0f,  0f, 1f,  1f, 0f,
			1f, 0f,  0f, 1f,  1f, 1f
	};
	protected int SURFACE_TYPE = 0;
	protected float[] m_rgba = {1f, 1f, 1f, 1f};

	// Handles of the default program. The attributes are bound to 0 to 3 by TARenderer; the
	// uniforms are looked up again whenever the program changes.
	protected static int m_MVPMatrixHandle;
	protected static int m_MVMatrixHandle;
	protected static int m_lightPosHandle;
	protected static int m_surfaceHandle;
	protected static int m_colorStaticHandle;
	protected static int m_textureUniformHandle;
	protected static final int m_positionHandle = 0;
	protected static final int m_colorHandle = 1;
	protected static final int m_normalHandle = 2;
	protected static final int m_textureCoordinateHandle = 3;
	private static int m_handleProgram = -1;

	/**
	 * One image of the mesh: its resource id (0 for a bitmap) and its pixels, copied when it is
	 * loaded so the bitmap itself may be recycled afterwards.
	 */
	private static class Image {
		int m_resId;
		int m_width, m_height;
		ByteBuffer m_pixels;
		int m_textureId = 0;
	}

	private HashMap<String, Image> m_images = new HashMap<String, Image>();
	private String m_imageKey = null;
	private Image m_image = null;
	private boolean m_uploadTexture = false;

	public glMesh() {
		super();
	}

	/**
	 * Takes a plain triangle list and builds its buffers, one normal per triangle and texture
	 * coordinates that stretch an image over the mesh's bounds.
	 */
	public glMesh setMesh(float[] VERTEX_DATA) {
		int vertexNum = VERTEX_DATA.length / 3;
		float[] normals = new float[vertexNum * 3];
		float[] texture = new float[vertexNum * 2];
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

		for (int i = 0; i < vertexNum; i++) {
			minX = Math.min(minX, VERTEX_DATA[i*3]);
			maxX = Math.max(maxX, VERTEX_DATA[i*3]);
			minY = Math.min(minY, VERTEX_DATA[i*3+1]);
			maxY = Math.max(maxY, VERTEX_DATA[i*3+1]);
		}
		for (int t = 0; t + 2 < vertexNum; t += 3) {
			float[] a = {VERTEX_DATA[t*3], VERTEX_DATA[t*3+1], VERTEX_DATA[t*3+2]};
			float[] b = {VERTEX_DATA[t*3+3], VERTEX_DATA[t*3+4], VERTEX_DATA[t*3+5]};
			float[] c = {VERTEX_DATA[t*3+6], VERTEX_DATA[t*3+7], VERTEX_DATA[t*3+8]};
			float[] n = glUtils.crossProduct(glUtils.distance(b, a), glUtils.distance(c, a));
			// A triangle of no area faces the camera
			n = (n[0] == 0 && n[1] == 0 && n[2] == 0) ? new float[] {0f, 0f, 1f} : glUtils.normalize3(n);
			for (int v = t; v < t + 3; v++) {
				normals[v*3] = n[0];
				normals[v*3+1] = n[1];
				normals[v*3+2] = n[2];
			}
		}
		for (int i = 0; i < vertexNum; i++) {
			texture[i*2] = (maxX > minX) ? (VERTEX_DATA[i*3] - minX) / (maxX - minX) : 0f;
			texture[i*2+1] = (maxY > minY) ? (maxY - VERTEX_DATA[i*3+1]) / (maxY - minY) : 0f;
		}

		TEXTURE_DATA = texture;
		m_normalBuffer = glUtils.converToBuffer(normals);
		m_textureBuffer = glUtils.converToBuffer(texture);
		m_vertexBuffer = glUtils.converToBuffer(VERTEX_DATA);
		m_vertexNum = vertexNum;

		return this;
	}

	public glMesh setColor(float r, float g, float b, float a) {
		m_rgba = new float[] {r, g, b, a};
		if (SURFACE_TYPE == 1) SURFACE_TYPE = 0;
		return this;
	}

	/**
	 * Four floats (rgba) per vertex.
	 */
	public glMesh setVertexColors(float[] colors) {
		m_colorBuffer = glUtils.converToBuffer(colors);
		SURFACE_TYPE = 1;
		return this;
	}

	@Override
	public glMesh setCenter(float xpos, float ypos, float zpos) {
		super.setCenter(xpos, ypos, zpos);
		return this;
	}

	/**
	 * Registers the region (xyz points and counterclockwise triangle indices) that takes touches.
	 */
	public glMesh attachActionRegion(float[] region, short[] indices) {
		if (m_attachedActionRegion == null) m_attachedActionRegion = new ActionRegion();
		m_attachedActionRegion.registerActionRegion(region, indices, this);
		m_hasActionRegion = true;
		return this;
	}

	/**
	 * action: 1 = down, 2 = up, 3 = click, 4 = move
	 */
	public glMesh attachActionCallback(int action, Callback cb) {
		if (m_attachedActionRegion == null) m_attachedActionRegion = new ActionRegion();
		m_attachedActionRegion.attachAction(action, cb);
		return this;
	}

	public void doAction(Common.TouchEvent touchEvent) {
		if (m_attachedActionRegion != null) m_attachedActionRegion.doAction(touchEvent);
	}

	@Override
	public glDrawable isInRegion(float[] point, int projectionType, float cameraDistance) {
		if (m_hasActionRegion && m_attachedActionRegion != null
				&& m_attachedActionRegion.isInRegion(point, projectionType, cameraDistance))
			return this;
		return null;
	}

	/**
	 * Keeps the resource's image under key. The first image loaded is shown (or a new one under
	 * the key shown); loadBitmap(key) switches to another.
	 */
	public glMesh loadBitmap(int resId, String key) {
		Bitmap bitmap = BitmapFactory.decodeResource(Common.m_context.getResources(), resId);
		Image image = toImage(bitmap);
		bitmap.recycle();
		image.m_resId = resId;
		keep(key, image);
		if (m_image == null || Objects.equals(key, m_imageKey)) showImage(key, image);
		return this;
	}

	/**
	 * Shows the image kept under key; an unknown key changes nothing.
	 */
	public glMesh loadBitmap(String key) {
		Image image = m_images.get(key);
		if (image != null) showImage(key, image);
		else tLog.w("glMesh::loadBitmap", "No image under " + key);
		return this;
	}

	/**
	 * Shows a bitmap made at run time (text); its pixels are copied at once.
	 */
	public glMesh loadBitmap(Bitmap bitmap) {
		Image image = toImage(bitmap);
		keep(null, image);
		showImage(null, image);
		return this;
	}

	public String getImageKey() {
		return m_imageKey;
	}

	/**
	 * The resource id of the image shown, 0 for none or for a bitmap.
	 */
	public int getImageKeyId() {
		return (m_image == null) ? 0 : m_image.m_resId;
	}

	private Image toImage(Bitmap bitmap) {
		Bitmap rgba = (bitmap.getConfig() == Bitmap.Config.ARGB_8888) ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		Image image = new Image();
		image.m_width = rgba.getWidth();
		image.m_height = rgba.getHeight();
		image.m_pixels = ByteBuffer.allocateDirect(image.m_width * image.m_height * 4);
		rgba.copyPixelsToBuffer(image.m_pixels);
		image.m_pixels.position(0);
		if (rgba != bitmap) rgba.recycle();
		return image;
	}

	// An image replacing another under the same key takes over its texture
	private void keep(String key, Image image) {
		Image replaced = m_images.put(key, image);
		if (replaced != null) image.m_textureId = replaced.m_textureId;
	}

	private void showImage(String key, Image image) {
		m_imageKey = key;
		m_image = image;
		SURFACE_TYPE = 2;
		m_uploadTexture = true;
	}

	/**
	 * Textures die with the GL context: every image is uploaded again when next drawn.
	 */
	@Override
	public void resetTexture() {
		for (Image image : m_images.values()) image.m_textureId = 0;
		m_uploadTexture = (m_image != null);
	}

	// Runs on the GL thread
	private void uploadTexture() {
		Image image = m_image;
		if (image.m_textureId == 0) {
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			image.m_textureId = ids[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, image.m_textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, image.m_width, image.m_height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, image.m_pixels);
		m_uploadTexture = false;
	}

	public static int loadShader(int type, String code) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);

		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (shader != 0 && compiled[0] == 0) {
			tLog.e("glMesh::loadShader", GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	/**
	 * Uses the default program, looking its uniforms up again when it has changed.
	 */
	protected void useProgram() {
		GLES20.glUseProgram(m_programShader);
		if (m_handleProgram != m_programShader) {
			m_MVPMatrixHandle = GLES20.glGetUniformLocation(m_programShader, "u_MVPMatrix");
			m_MVMatrixHandle = GLES20.glGetUniformLocation(m_programShader, "u_MVMatrix");
			m_lightPosHandle = GLES20.glGetUniformLocation(m_programShader, "u_LightPos");
			m_surfaceHandle = GLES20.glGetUniformLocation(m_programShader, "u_Surface");
			m_colorStaticHandle = GLES20.glGetUniformLocation(m_programShader, "u_Color");
			m_textureUniformHandle = GLES20.glGetUniformLocation(m_programShader, "u_Texture");
			m_handleProgram = m_programShader;
		}
	}

	/**
	 * Applies the mesh's position, rotation and scale to the model matrix, then hands the
	 * model-view matrix and the model-view-projection matrix to the program. Called with
	 * m_semaphore held.
	 */
	protected void applyTransform() {
		Matrix.translateM(m_modelMatrix, 0, m_xp, m_yp, m_zp);
		Matrix.rotateM(m_modelMatrix, 0, m_xr, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(m_modelMatrix, 0, m_yr, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(m_modelMatrix, 0, m_zr, 0.0f, 0.0f, 1.0f);
		Matrix.scaleM(m_modelMatrix, 0, m_xs*m_globalScale, m_ys*m_globalScale, m_zs*m_globalScale);
		Matrix.multiplyMM(m_MV, 0, m_viewMatrix, 0, m_modelMatrix, 0);
		GLES20.glUniformMatrix4fv(m_MVMatrixHandle, 1, false, m_MV, 0);
		Matrix.multiplyMM(m_MVP, 0, m_projectionMatrix, 0, m_MV, 0);
		GLES20.glUniformMatrix4fv(m_MVPMatrixHandle, 1, false, m_MVP, 0);
	}

	@Override
	public void draw() {
		if (m_vertexBuffer == null) return;

		useProgram();

		GLES20.glUniform3f(m_lightPosHandle, m_sceneEyeLightPos[0], m_sceneEyeLightPos[1], m_sceneEyeLightPos[2]);

		GLES20.glVertexAttribPointer(m_positionHandle, 3, GLES20.GL_FLOAT, false, 0, m_vertexBuffer);
		GLES20.glEnableVertexAttribArray(m_positionHandle);
		GLES20.glVertexAttribPointer(m_normalHandle, 3, GLES20.GL_FLOAT, false, 0, m_normalBuffer);
		GLES20.glEnableVertexAttribArray(m_normalHandle);

		GLES20.glUniform1i(m_surfaceHandle, SURFACE_TYPE);
		GLES20.glUniform4fv(m_colorStaticHandle, 1,
				new float[] {m_rgba[0], m_rgba[1], m_rgba[2], m_rgba[3] * m_globalAlpha * m_alpha}, 0);

		if (SURFACE_TYPE == 1) {
			GLES20.glVertexAttribPointer(m_colorHandle, 4, GLES20.GL_FLOAT, false, 0, m_colorBuffer);
			GLES20.glEnableVertexAttribArray(m_colorHandle);
		}
		else if (SURFACE_TYPE == 2) {
			if (m_uploadTexture) uploadTexture();
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_image.m_textureId);
			GLES20.glUniform1i(m_textureUniformHandle, 0);
			GLES20.glVertexAttribPointer(m_textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, m_textureBuffer);
			GLES20.glEnableVertexAttribArray(m_textureCoordinateHandle);
		}

		try {
			// Held while the transform fields are read, so setters cannot change them mid-draw.
			m_semaphore.acquire();

			applyTransform();

			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, m_vertexNum);

			GLES20.glDisableVertexAttribArray(m_positionHandle);
			GLES20.glDisableVertexAttribArray(m_normalHandle);
			GLES20.glDisableVertexAttribArray(m_colorHandle);
			GLES20.glDisableVertexAttribArray(m_textureCoordinateHandle);
			m_semaphore.release();
		}
		catch (InterruptedException e) {
			System.out.println(e);
		}
	}
}
