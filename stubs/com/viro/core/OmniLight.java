// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public class OmniLight extends Light {
    private Vector position = new Vector(0f, 0f, 0f);
    private float attenuationStartDistance;
    private float attenuationEndDistance;

    public Vector getPosition() {
        return position;
    }

    public void setPosition(Vector position) {
        this.position = position;
    }

    public float getAttenuationStartDistance() {
        return attenuationStartDistance;
    }

    public void setAttenuationStartDistance(float attenuationStartDistance) {
        this.attenuationStartDistance = attenuationStartDistance;
    }

    public float getAttenuationEndDistance() {
        return attenuationEndDistance;
    }

    public void setAttenuationEndDistance(float attenuationEndDistance) {
        this.attenuationEndDistance = attenuationEndDistance;
    }
}
