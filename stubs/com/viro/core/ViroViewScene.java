// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
// A view group holding the scene; it reports onSuccess once the activity starts it.
package com.viro.core;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class ViroViewScene extends FrameLayout {
    public enum StartupError { }

    public interface StartupListener {
        void onSuccess();

        void onFailure(StartupError error, String errorMessage);
    }

    private final StartupListener startupListener;
    private final ViroContext viroContext;
    private boolean started;
    private Scene scene;
    private Node pointOfView;
    private boolean debug;

    public ViroViewScene(Context context, StartupListener startupListener) {
        super(context);
        this.startupListener = startupListener;
        this.viroContext = new ViroContext(context);
    }

    public void onActivityStarted(Activity activity) {
        // This stub calls onSuccess at once, on the first start only, and never calls onFailure,
        // because it sets up no renderer that could fail.
        if (started) return;
        started = true;
        startupListener.onSuccess();
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public ViroContext getViroContext() {
        return viroContext;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void setPointOfView(Node pointOfView) {
        this.pointOfView = pointOfView;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
