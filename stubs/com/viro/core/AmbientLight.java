// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public class AmbientLight extends Light {
    public AmbientLight(long color, float intensity) {
        setColor(color);
        setIntensity(intensity);
    }
}
