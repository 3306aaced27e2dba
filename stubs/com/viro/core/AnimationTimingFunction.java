// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public enum AnimationTimingFunction {
    Linear
}
