/*
 * Keeps appContext pointing at a context: the application from its onCreate, then each activity as
 * it is created or resumed. No other callback changes it, so it holds the last activity that was
 * created or resumed.
 */
package braromex.maiden.States

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Keeps appContext on the activity in front, which the states use and finish; the application
 * before any activity.
 */
class App : Application() {

    companion object {
        var appContext: Context? = null
            /**
             * Only App assigns it.
             */
            private set
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                appContext = activity
            }

            override fun onActivityResumed(activity: Activity) {
                appContext = activity
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
