// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public class Camera {
    private final Vector position = new Vector(0f, 0f, 0f);
    private float fieldOfView;

    public Vector getPosition() {
        return position;
    }

    public void setFieldOfView(float fieldOfView) {
        this.fieldOfView = fieldOfView;
    }
}
