package braromex.maiden.Services

import com.viro.core.AnimationTransaction
import com.viro.core.Node
import com.viro.core.Vector

/**
 * Moves a node through the points of pathList one by one, each move lasting duration milliseconds.
 */
class SequenceAnimation {
    private var node: Node? = null
    private var index = 0
    private var isAnimating = false
    private var duration: Long = 1000
    private var pathList: MutableList<Vector> = mutableListOf()
    private var callback: (() -> Unit)? = null
    private var transaction: AnimationTransaction? = null

    private val animationListener: AnimationTransaction.Listener = object : AnimationTransaction.Listener {
        override fun onFinish(finished: AnimationTransaction?) {
            // Only the latest transaction steps the run on; one left from an earlier run is ignored.
            if (finished !== transaction) return
            // Steps forward while points remain. The callback fires once, after the last point.
            if (isAnimating && index < pathList.size - 1) {
                index++
                animate()
            } else {
                isAnimating = false
                callback?.invoke()
                callback = null
            }
        }
    }

    fun start(node: Node,
              pathList: MutableList<Vector>? = null,
              durationInMilliseconds: Long? = null,
              callback: (() -> Unit)? = null) {
        // cancel invokes the callback of a run still going, so restarting still reports it as
        // finished.
        cancel()

        this.node = node
        durationInMilliseconds?.let { this.duration = it }
        pathList?.let { this.pathList = it }
        this.callback = callback
        animate()
    }

    private fun animate() {
        isAnimating = true
        AnimationTransaction.begin()
        AnimationTransaction.setAnimationDuration(duration)
        // An empty path moves nothing, and the run finishes at once.
        pathList.getOrNull(index)?.let { node?.setPosition(it) }
        AnimationTransaction.setListener(animationListener)
        transaction = AnimationTransaction.commit()
    }

    fun cancel() {
        isAnimating = false

        AnimationTransaction.begin()
        AnimationTransaction.setListener(null)
        AnimationTransaction.commit()

        this.node = null
        this.isAnimating = false
        // Defaults are restored, so a later start without arguments uses 1000 ms.
        this.duration = 1000
        this.pathList = mutableListOf()
        this.index = 0

        // Cancelling also counts as completion for the callback.
        this.callback?.invoke()
        this.callback = null
    }
}
