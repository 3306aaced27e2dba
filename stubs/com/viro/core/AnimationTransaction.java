// Stand-in for the 3D renderer (not served): a scene graph kept in memory that draws nothing.
// Changes made inside a transaction apply at once; its listener is called after the set duration on the
// main looper.
package com.viro.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;

public class AnimationTransaction {
    public interface Listener {
        void onFinish(AnimationTransaction transaction);
    }

    private static final Deque<AnimationTransaction> open = new ArrayDeque<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private long duration;
    private Listener listener;

    public static void begin() {
        open.push(new AnimationTransaction());
    }

    public static void setAnimationDuration(long durationInMillis) {
        open.peek().duration = durationInMillis;
    }

    public static void setTimingFunction(AnimationTimingFunction timingFunction) {
    }

    public static void setListener(Listener listener) {
        open.peek().listener = listener;
    }

    public static AnimationTransaction commit() {
        final AnimationTransaction transaction = open.pop();
        if (transaction.listener != null) {
            handler.postDelayed(() -> transaction.listener.onFinish(transaction), transaction.duration);
        }
        return transaction;
    }
}
