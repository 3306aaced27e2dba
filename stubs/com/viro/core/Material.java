// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

public class Material {
    /**
     * Each enum here holds only the values listed, fewer than the renderer defines.
     */
    public enum TransparencyMode { A_ONE }

    public enum LightingModel { PHONG, LAMBERT }

    public enum BlendMode { ALPHA }

    private int diffuseColor;
    private TransparencyMode transparencyMode;
    private LightingModel lightingModel;
    private BlendMode blendMode;

    public int getDiffuseColor() {
        return diffuseColor;
    }

    public void setDiffuseColor(int diffuseColor) {
        this.diffuseColor = diffuseColor;
    }

    public TransparencyMode getTransparencyMode() {
        return transparencyMode;
    }

    public void setTransparencyMode(TransparencyMode transparencyMode) {
        this.transparencyMode = transparencyMode;
    }

    public LightingModel getLightingModel() {
        return lightingModel;
    }

    public void setLightingModel(LightingModel lightingModel) {
        this.lightingModel = lightingModel;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
    }
}
