// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Geometry {
    private final List<Vector> points;
    private final float thickness;

    public Polyline(List<Vector> points, float thickness) {
        this.points = new ArrayList<>(points);
        this.thickness = thickness;
    }

    public List<Vector> getPoints() {
        return points;
    }
}
