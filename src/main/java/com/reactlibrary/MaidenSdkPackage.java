/*
 * Gives the React Native host exactly one native module, a MaidenSdkModule built on the context
 * passed in, and no view managers.
 */
package com.reactlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands MaidenSdk to the React Native host, which registers it under its name.
 */
public class MaidenSdkPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built on each call and is tied to that call's context.
        return Collections.<NativeModule>singletonList(new MaidenSdkModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are exposed, so the host gets an empty, unmodifiable list.
        return Collections.emptyList();
    }
}
