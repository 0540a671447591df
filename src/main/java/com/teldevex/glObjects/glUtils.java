/*
 * Static helpers for 3-component float vectors, direct native-order NIO buffers, float array
 * joining, power-of-two rounding and an in-place perspective projection. The methods share no
 * state, and each works on its arguments alone.
 */
package com.teldevex.glObjects;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class glUtils
{
	//========================================================================Vector Math

	public static float[] normalize3(float[] vector)
	{
		// Divides by the Euclidean length so the result has length 1; a zero vector gives NaN in
		// every component.
		float[] normVector = new float[3];
		float length = (float)Math.sqrt(vector[0]*vector[0]+vector[1]*vector[1]+vector[2]*vector[2]);
		normVector[0] = vector[0]/length;
		normVector[1] = vector[1]/length;
		normVector[2] = vector[2]/length;

		return normVector;
	}

	public static float[] crossProduct(float[] vector1, float[] vector2)
	{
		// Right-handed: (1,0,0) × (0,1,0) gives (0,0,1).
		float[] product = new float[3];
		product[0] = vector1[1]*vector2[2] - vector1[2]*vector2[1];
		product[1] = vector1[2]*vector2[0] - vector1[0]*vector2[2];
		product[2] = vector1[0]*vector2[1] - vector1[1]*vector2[0];
		return product;
	}

	//========================================================================Direction

	public static float[] distance(float[] to, float[] from)
	{
		// Returns the difference vector from 'from' to 'to', not a length.
		return new float[] { to[0] - from[0], to[1] - from[1], to[2] - from[2]};
	}
	
	
	public static float distance(float toX, float toY, float fromX, float fromY)
	{
		// Euclidean distance in the plane: from (0,0) to (3,4) gives 5.
		return (float)Math.sqrt(Math.pow((double)(toX - fromX), 2.0d)+Math.pow((double)(toY-fromY), 2.0d));
	}
	
	
	public static float[] addVector(float[] v1, float[] v2)
	{
		return new float[] { v1[0] + v2[0], v1[1] + v2[1], v1[2] + v2[2]};
	}
	
	
	public static FloatBuffer converToBuffer(float[] input)
	{
		// Four bytes per float in a direct buffer in native byte order; resetting to position 0
		// lets the reader start at the first element.
		FloatBuffer buffer = ByteBuffer.allocateDirect(input.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) buffer.put(input)).position(0);
		return buffer;
	}
	
	public static ShortBuffer converToBuffer(short[] input)
	{
		ShortBuffer buffer = ByteBuffer.allocateDirect(input.length*2).order(ByteOrder.nativeOrder()).asShortBuffer();
		((Buffer) buffer.put(input)).position(0);
		return buffer;
	}	
	
	public static float[] concatArrays(float[] a, float[] b) 
	{
		/**
		 * Will join arrays concatenating 'a' followed by 'b'.
		 */
		int aLen = a.length;
		int bLen = b.length;
		float[] c= new float[aLen+bLen];
		int i = 0, j = 0;
		
		for (i = 0; i < a.length; i++)
			c[j++] = a[i];
		
		for (i = 0; i < b.length; i++)
			c[j++] = b[i];
		
		return c;
	}
	
	
	
	public static float[] matrixScalarMultiply(float[] matrix, float scalar)
	{
		// Scales the given array in place and returns that same array, not a copy.
		for (int i = 0; i < matrix.length; ++i)
		{
			matrix[i] *= scalar;
		}
		return matrix;
	}
	
	

	//=============================================================================HELPER
	
	public static int roundUpPowerOfTwo(float input)
	{
		// Starts at 2, so the result is never below 2: 0.5 gives 2, 100 gives 128 and 128 stays
		// 128.
		int ans = 2;
		while (ans < input)
			ans *= 2;
		return ans;
	}
	
	public static float[] point(float x, float y, float z)
	{
		return new float[] {x, y, z};
	}
	
	//================================================================================3D
	
	
	public static void projectToScreen(float[] vectors, float cameraDistance)
    {
    	// Reads vectors as x, y, z triples and overwrites x and y with their projection, scaled by
    	// cameraDistance over (cameraDistance - z), leaving z as it is. With camera distance 10,
    	// (2, 4, 5) becomes (4, 8, 5).
    	for (int i = 0; i < vectors.length; i += 3 )
    	{
    		float totalDistance = cameraDistance - vectors[i+2];
    		float projectedX = vectors[i]/(totalDistance)*cameraDistance;
    		float projectedY = 0;
    		// When x equals y, the projected y equals the projected x, so that value is reused.
    		if (vectors[i] == vectors[i+1])
    			projectedY = projectedX;
    		else
    			projectedY = vectors[i+1]/(totalDistance)*cameraDistance; 
    		vectors[i] = projectedX;
    		vectors[i+1] = projectedY;
    	}
    }
	
}
