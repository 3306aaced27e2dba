// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public interface AsyncObject3DListener {
    void onObject3DLoaded(Object3D object3D, Object3D.Type type);

    void onObject3DFailed(String error);
}
