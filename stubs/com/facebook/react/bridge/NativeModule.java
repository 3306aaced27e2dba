// Stand-in for React Native (not runnable here: its bridge needs a JavaScript engine and native libraries).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
