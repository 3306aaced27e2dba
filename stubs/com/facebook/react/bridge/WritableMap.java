// Stand-in for React Native (not runnable here: its bridge needs a JavaScript engine and native libraries).
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);
}
