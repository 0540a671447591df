/*
 * Turns a zigzag strip of vertices, packed as x,y,z float triplets, into a flat triangle list in
 * which each triangle repeats its three vertices in full, and passes that list to the base mesh
 * through setMesh. The strip can be given ready-made, or it can be built by interleaving a top row
 * with a bottom row. buildZigZagIndices produces the same triangle order as short indices, and the
 * two-argument buildFullArray expands any index list into positions.
 */
package com.teldevex.glObjects;

public class glZigZag extends glMesh
{
	private float m_vertices[] = null;

	public glZigZag(float []ZigZagVertices)
	{
		super();
		m_vertices = ZigZagVertices;
		setMesh(buildFullArray(m_vertices));
	}
	
	public glZigZag(float [] topInVertices,float [] bottomOutVertices)
	{
		super();
		// Merging first puts top and bottom points in alternating order, so the strip walk zigzags
		// between the two rows.
		m_vertices = mergeTopBottomArrays(topInVertices, bottomOutVertices);
		setMesh(buildFullArray(m_vertices));
	}
	

	
	public static float[] mergeTopBottomArrays(float []topVertices,float[] bottomVertices)
	{
		float[] fullVertices = new float[topVertices.length+bottomVertices.length];
		int topCtr=0,bottomCtr=0,mainCtr=0;

		// Each pass copies one triplet from each array that still has any left, so equal lengths
		// alternate top, bottom, top and so on, and once one side runs out the rest of the other
		// is appended. Both lengths must be multiples of three, because every copy takes three
		// floats at once.
		while(mainCtr<fullVertices.length)
		{
			if(topCtr<topVertices.length)
			{
				fullVertices[mainCtr++] = topVertices[topCtr++];
				fullVertices[mainCtr++] = topVertices[topCtr++];
				fullVertices[mainCtr++] = topVertices[topCtr++];
			}

			if(bottomCtr<bottomVertices.length)
			{
				fullVertices[mainCtr++] = bottomVertices[bottomCtr++];
				fullVertices[mainCtr++] = bottomVertices[bottomCtr++];
				fullVertices[mainCtr++] = bottomVertices[bottomCtr++];
			}
		}
		return(fullVertices);
	}

	
	public static short[] buildZigZagIndices(float []ZigZagVertices)
	{

		int vertCount = ZigZagVertices.length/3;
		// A strip of n vertices makes n-2 triangles, so five vertices give three triangles and
		// nine indices. At least three vertices are needed, or the array size becomes negative.
		int indexCount = (vertCount-2)*3;

		short indices[] = new short[indexCount];
		int indexFiller=0;

		// Stepping by two, each even i closes the triangle (i, i-1, i+1) behind it and opens (i,
		// i+1, i+2) ahead. Four vertices trace to (0,1,2) then (2,1,3), which is exactly (4-2)*3
		// entries.
		for(int i=0;i< vertCount-1;i=i+2)
		{
			if(i!=0)
			{
				indices[indexFiller++] = (short)(i);
				indices[indexFiller++] = (short)(i-1);
				indices[indexFiller++] = (short)(i+1);			
			}

			if(i+2 < vertCount)
			{
				indices[indexFiller++] = (short)(i);
				indices[indexFiller++] = (short)(i+1);
				indices[indexFiller++] = (short)(i+2);					
			}
		}

		return indices;




	}
	
	public static float[] buildFullArray(float []ZigZagVertices)
	{

		int vertCount = ZigZagVertices.length/3;
		int indexCount = (vertCount-2)*3;

		// This is the same walk as buildZigZagIndices, but each index becomes three floats copied
		// from the strip, so there are nine floats per triangle.
		float indices[] = new float[indexCount*3];
		int indexFiller=0;

		for(int i=0;i< vertCount-1;i=i+2)
		{
			if(i!=0)
			{
				indices[indexFiller++] = ZigZagVertices[i*3];
				indices[indexFiller++] = ZigZagVertices[i*3+1];
				indices[indexFiller++] = ZigZagVertices[i*3+2];

				indices[indexFiller++] = ZigZagVertices[(i-1)*3];
				indices[indexFiller++] = ZigZagVertices[(i-1)*3+1];
				indices[indexFiller++] = ZigZagVertices[(i-1)*3+2];

				indices[indexFiller++] = ZigZagVertices[(i+1)*3];
				indices[indexFiller++] = ZigZagVertices[(i+1)*3+1];
				indices[indexFiller++] = ZigZagVertices[(i+1)*3+2];			
			}

			if(i+2 < vertCount)
			{
				indices[indexFiller++] = ZigZagVertices[i*3];
				indices[indexFiller++] = ZigZagVertices[i*3+1];
				indices[indexFiller++] = ZigZagVertices[i*3+2];

				indices[indexFiller++] = ZigZagVertices[(i+1)*3];
				indices[indexFiller++] = ZigZagVertices[(i+1)*3+1];
				indices[indexFiller++] = ZigZagVertices[(i+1)*3+2];

				indices[indexFiller++] = ZigZagVertices[(i+2)*3];
				indices[indexFiller++] = ZigZagVertices[(i+2)*3+1];
				indices[indexFiller++] = ZigZagVertices[(i+2)*3+2];					
			}
		}

		return indices;
	}
	
	public static float[] buildFullArray(float []vertexValues,short []vertexIndexOrder)
	{

		float indices[] = new float[vertexIndexOrder.length*3];
		int indexFiller=0;

		for(int i=0;i< vertexIndexOrder.length;i++)
		{
			// Each index picks the triplet that starts at index*3, so an index of 2 copies floats
			// 6, 7 and 8.
			indices[indexFiller++] = vertexValues[vertexIndexOrder[i]*3];
			indices[indexFiller++] = vertexValues[vertexIndexOrder[i]*3+1];
			indices[indexFiller++] = vertexValues[vertexIndexOrder[i]*3+2];
		}
		return indices;
	}
	
	public static float[] createRectZigZagCoords(float width,float height)
	{
		// Corners run top-left, bottom-left, top-right, bottom-right, which the zigzag walk turns
		// into the triangles (0,1,2) and (2,1,3).
		float vert[] = {
				-width/2, height/2, 0.0f,
				-width/2, -height/2, 0.0f,
				width/2, height/2, 0.0f,
				width/2, -height/2, 0.0f						
		};
		
		return(vert);
		
	}

	public static float[] createRectCoords(float width,float height)
	{
		// Corners go round the rectangle counterclockwise from bottom-left, centred on the origin
		// at z 0.
		float vert[] = {
				-width/2, -height/2, 0.0f,
				width/2, -height/2, 0.0f,
				width/2, height/2, 0.0f,
				-width/2, height/2, 0.0f						
		};		
		return(vert);		
	}
	
}
