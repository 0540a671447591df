package com.teldevex.glObjects;

/**
 * A rounded rectangle dimX by dimY, centred on the origin, with corners of the given radius.
 */
public class glRoundPlane extends glMesh {

    public glRoundPlane(float dimX, float dimY, float radius){

        //Create Vertices
        float[] vertices = createRoundedPlaneVertices(dimX, dimY, radius, false);
        vertices = glCircle.createZigZagCircleCoords(vertices);

        // Set m_mesh
        this.setMesh(glZigZag.buildFullArray(vertices));
    }

    /**
     * Splits the circle template into four equal quarters and shifts each to a corner centre. A
     * quarter must hold a whole number of vertices (its float count a multiple of 3), otherwise
     * the x/y/z slots drift. Example: 36 template floats give 9 per quarter, 12 per corner (with
     * the closing vertex), and 48 results, or 51 with endOverlap.
     */
    public static float[] createRoundedPlaneVertices(float dimX, float dimY, float radius, boolean endOverlap){
        float[] templateCorner = glCircle.createCircleCoords(radius, false);

        // Each quarter of the template circle is positioned in one corner
        // Position 1 - bottom left corner
        float[] corner1 = new float[templateCorner.length/4 + 3];

        // Position 2 - bottom right corner
        float[] corner2 = new float[templateCorner.length/4 + 3];

        // Position 3 - top right corner
        float[] corner3 = new float[templateCorner.length/4 + 3];

        // Position 4 - top left corner
        float[] corner4 = new float[templateCorner.length/4 + 3];

        for (int i = 0; i < templateCorner.length/4; i=i+3) {

            // Corner centres sit radius inside each edge. For dimX 4 and radius 1, the left
            // corners shift x by -1 and the right corners by +1.
            corner1[i] = templateCorner[i] - dimX/2 + radius;
            corner2[i] = templateCorner[i + templateCorner.length/4] + dimX/2 - radius;
                    // This may appear to be odd, but with the way that circles are calculated
                    // this is the correct copy order.  All corner offsets are built this way.
            corner3[i] = templateCorner[i + 2*(templateCorner.length/4)] + dimX/2 - radius;
            corner4[i] = templateCorner[i + 3*(templateCorner.length/4)] - dimX/2 + radius;

            corner1[i+1] = templateCorner[i+1] - dimY/2 + radius;
            corner2[i+1] = templateCorner[i+1+templateCorner.length/4] - dimY/2 + radius;
                    // This may appear to be odd, but with the way that circles are calculated
                    // this is the correct copy order.  All corner offsets are built this way.
            corner3[i+1] = templateCorner[i+1+2*(templateCorner.length/4)] + dimY/2 - radius;
            corner4[i+1] = templateCorner[i+1+3*(templateCorner.length/4)] + dimY/2 - radius;

            corner1[i+2] = templateCorner[i+2];
            corner2[i+2] = templateCorner[i+2+templateCorner.length/4];
                    // This may appear to be odd, but with the way that circles are calculated
                    // this is the correct copy order.  All corner offsets are built this way.
            corner3[i+2] = templateCorner[i+2+2*(templateCorner.length/4)];
            corner4[i+2] = templateCorner[i+2+3*(templateCorner.length/4)];
        }

        // Close each corner with the first coordinate of the next quarter
        corner1[templateCorner.length/4] = templateCorner[templateCorner.length/4] - dimX/2 + radius;
        corner2[templateCorner.length/4] = templateCorner[2*(templateCorner.length/4)] + dimX/2 - radius;
                // This may appear to be odd, but with the way that circles are calculated
                // this is the correct copy order.  All corner offsets are built this way.
        corner3[templateCorner.length/4] = templateCorner[3*(templateCorner.length/4)] + dimX/2 - radius;
        corner4[templateCorner.length/4] = templateCorner[0] - dimX/2 + radius;

        corner1[templateCorner.length/4+1] = templateCorner[templateCorner.length/4+1] - dimY/2 + radius;
        corner2[templateCorner.length/4+1] = templateCorner[2*(templateCorner.length/4)+1] - dimY/2 + radius;
                // This may appear to be odd, but with the way that circles are calculated
                // this is the correct copy order.  All corner offsets are built this way.
        corner3[templateCorner.length/4+1] = templateCorner[3*(templateCorner.length/4)+1] + dimY/2 - radius;
        corner4[templateCorner.length/4+1] = templateCorner[1] + dimY/2 - radius;

        corner1[templateCorner.length/4+2] = templateCorner[templateCorner.length/4+2];
        corner2[templateCorner.length/4+2] = templateCorner[2*(templateCorner.length/4)+2];
                // This may appear to be odd, but with the way that circles are calculated
                // this is the correct copy order.  All corner offsets are built this way.
        corner3[templateCorner.length/4+2] = templateCorner[3*(templateCorner.length/4)+2];
        corner4[templateCorner.length/4+2] = templateCorner[2];

        float[] resultArray;
        // endOverlap repeats the first vertex at the end, closing the loop.
        if (endOverlap) resultArray = new float[corner1.length*4 + 3];
        else resultArray = new float[corner1.length*4];

        // The corners are concatenated 1 to 4. The straight edges are the gaps between consecutive
        // corners.
        for (int i = 0; i < corner1.length; i++) {
            resultArray[i] = corner1[i];
            resultArray[i+corner1.length] = corner2[i];
            resultArray[i+2*corner1.length] = corner3[i];
            resultArray[i+3*corner1.length] = corner4[i];
        }

        if (endOverlap) {
            resultArray[4 * corner1.length] = resultArray[0];
            resultArray[4 * corner1.length + 1] = resultArray[1];
            resultArray[4 * corner1.length + 2] = resultArray[2];
        }

        return resultArray;
    }
}
