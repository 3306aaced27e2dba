// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public class Vector {
    public float x;
    public float y;
    public float z;

    public Vector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector(double x, double y, double z) {
        this((float) x, (float) y, (float) z);
    }

    public Vector(float[] xyz) {
        this(xyz[0], xyz[1], xyz[2]);
    }
}
