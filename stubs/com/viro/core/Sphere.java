// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public class Sphere extends Geometry {
    private final float radius;

    public Sphere(float radius) {
        this.radius = radius;
    }
}
