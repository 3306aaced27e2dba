// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
package com.viro.core;

import android.content.Context;

public class ViroContext {
    private final Context context;

    ViroContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
