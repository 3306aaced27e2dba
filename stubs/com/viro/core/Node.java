// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private final List<Node> childNodes = new ArrayList<>();
    private final List<Light> lights = new ArrayList<>();
    private Node parent;
    private String name;
    private Vector position = new Vector(0f, 0f, 0f);
    private Vector rotation = new Vector(0f, 0f, 0f);
    private float opacity = 1f;
    private boolean visible = true;
    private Geometry geometry;
    private Camera camera;

    public void addChildNode(Node child) {
        if (child == null) return;
        child.removeFromParentNode();
        child.parent = this;
        childNodes.add(child);
    }

    public void removeFromParentNode() {
        if (parent != null) parent.childNodes.remove(this);
        parent = null;
    }

    public void removeAllChildNodes() {
        for (Node child : new ArrayList<>(childNodes)) child.removeFromParentNode();
    }

    public List<Node> getChildNodes() {
        return childNodes;
    }

    public void addLight(Light light) {
        lights.add(light);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Vector getPosition() {
        return position;
    }

    public void setPosition(Vector position) {
        // The new position takes effect at once, even inside an AnimationTransaction, where the
        // renderer would animate toward it.
        this.position = position;
    }

    public Vector getRotation() {
        return rotation;
    }

    public void setRotation(Vector rotation) {
        this.rotation = rotation;
    }

    /** Changes apply at once, so the rotation now is the one last set. */
    public Vector getRotationEulerRealtime() {
        return rotation;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }
}
