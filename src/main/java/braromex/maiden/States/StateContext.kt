package braromex.maiden.States

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.reactlibrary.MaidenSdkModule

/**
 * Holds the session's current state and hands it each posted event on the main thread, keeping the
 * state that it returns. Events may be posted from any thread.
 */
object StateContext {
    var state: BaseState? = null
        private set
    private val handler = Handler(Looper.getMainLooper())
    private var receiverRegistered = false

    fun init(startState: BaseState) {
        state = startState
    }

    fun postEvent(event: Event, dataFrame: Parcelable? = null) {
        handler.post {
            state = state?.doAction(event, dataFrame)
        }
    }

    /**
     * Lets JavaScript's dismissCurrentOpenNativeView close the open session screen.
     */
    fun registerReceiver() {
        if (receiverRegistered) return
        val context = ObjectFactory.context ?: return
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                postEvent(Event.SwitchToSessionListing)
            }
        }, IntentFilter(MaidenSdkModule.BROADCAST_DISMISS_NATIVE_VIEW))
        receiverRegistered = true
    }
}
