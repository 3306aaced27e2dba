// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public class Scene {
    private final Node rootNode = new Node();

    public Node getRootNode() {
        return rootNode;
    }
}
