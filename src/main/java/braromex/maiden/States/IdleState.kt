package braromex.maiden.States

import android.os.Parcelable

/**
 * The state once a session screen is left: every event leaves it as it is.
 */
class IdleState : BaseState {
    override fun doAction(event: Event, args: Parcelable?): BaseState {
        return this
    }
}
