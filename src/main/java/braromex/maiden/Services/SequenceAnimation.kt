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

    private val animationListener: AnimationTransaction.Listener = object : AnimationTransaction.Listener {
        override fun onFinish(p0: AnimationTransaction?) {
            // Steps forward while points remain. The callback fires after the last point, or when
            // isAnimating has been cleared.
            if (isAnimating && index < pathList.size - 1) {
                index++
                animate()
            } else {
                isAnimating = false
                callback?.invoke()
            }
        }
    }

    fun start(node: Node,
              pathList: MutableList<Vector>? = null,
              durationInMilliseconds: Long? = null,
              callback: (() -> Unit)? = null) {
        // cancel invokes any earlier callback, so restarting still reports the previous run as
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
        node?.setPosition(pathList[index])
        AnimationTransaction.setListener(animationListener)
        AnimationTransaction.commit()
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
