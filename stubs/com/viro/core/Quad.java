// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public class Quad extends Geometry {
    private final float width;
    private final float height;

    public Quad(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
