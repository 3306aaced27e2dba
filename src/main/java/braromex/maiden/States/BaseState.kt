package braromex.maiden.States

import android.os.Parcelable

/**
 * A state of the recording session: it handles an event and returns the state that follows.
 */
interface BaseState {
    fun doAction(event: Event, args: Parcelable?): BaseState
}
