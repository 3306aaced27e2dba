// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

import java.util.ArrayList;
import java.util.List;

public class Geometry {
    private List<Material> materials = new ArrayList<>();

    public List<Material> getMaterials() {
        return materials;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
    }
}
