/*
 * Turns a parent node that holds a child camera node, so rotating the parent swings the camera
 * around the scene. orbit turns drag distances, measured from lastEuler, into a clamped pitch and
 * a wrapped yaw. resetToDefaultViewingPerspective restores defaultViewingPerspective, either at
 * once or over a 200 ms linear animation.
 */
package braromex.maiden.CustomNodes

import com.viro.core.AnimationTimingFunction
import com.viro.core.AnimationTransaction
import com.viro.core.Camera
import com.viro.core.Node
import com.viro.core.Vector
import kotlin.math.PI
import kotlin.math.abs

class OrbitingCameraNode : Node(), OrbitingCamera {
  override var lastEuler: Vector = Vector(0.0, 0.0, 0.0)
  override var defaultViewingPerspective: OCViewingPerspectiveDouble? = null
  override var cameraNode: Node = Node()
  /**
   * The initializer writes the backing field without running this setter, so nothing touches the
   * camera before init creates it.
   */
  override var fieldOfView: Float = 0.0f
    set(value) {
      field = value
      cameraNode.camera.setFieldOfView(value)
    }
  private var cameraOrientation = OCOrientation.portrait
  private var maxHeightRatioXUp = 0.9f
  private var maxHeightRatioXDown = 0.0f

  init {
    cameraNode.camera = Camera()
    addChildNode(cameraNode)
  }

  override fun resetToDefaultViewingPerspective(animated: Boolean) {
    if (animated) {
      // orbit leaves yaw in (-2π, 2π). Past ±π, aiming at ±2π instead of 0 takes the shorter turn:
      // a yaw of 5 turns 1.28 up to 2π, not 5 down to 0.
      val extraSteps: Float = when {
        rotationEulerRealtime.y >= PI -> 2 * PI.toFloat()
        rotationEulerRealtime.y <= -PI -> -2 * PI.toFloat()
        else -> 0.0f
      }
      AnimationTransaction.begin()
      AnimationTransaction.setAnimationDuration(200)
      AnimationTransaction.setTimingFunction(AnimationTimingFunction.Linear)
      fieldOfView = defaultViewingPerspective?.fieldOfView ?: 100f
      // The orbit turns this node, so this node is turned back.
      rotation = Vector(0.0f, extraSteps, 0.0f)
      AnimationTransaction.commit()
    } else {
       rotation = defaultViewingPerspective?.rotation ?: Vector(0.0, 0.0, 0.0)
       fieldOfView = if (cameraOrientation == OCOrientation.portrait) {
        defaultViewingPerspective?.fieldOfView ?: 30f
      } else {
        landscapeFovAdjust(defaultViewingPerspective?.fieldOfView ?: 30f)
      }
    }
    if (defaultViewingPerspective == null) print("Camera default viewing perspective undefined. Please set this value.")
  }

  override fun orbit(scaledTranslationX: Float, scaledTranslationY: Float) {
    // Pitch is a height ratio clamped to 0–0.9 of a quarter turn. For example, lastEuler.x = -π/4
    // gives 0.5; adding a drag of 0.2 gives 0.7, so pitch ≈ -1.10 rad.
    var xHeightRatio = (scaledTranslationY + abs(this.lastEuler.x / (Math.PI / 2))).toFloat()
    if (xHeightRatio >= maxHeightRatioXUp) {
      xHeightRatio = maxHeightRatioXUp
    }
    if (xHeightRatio <= maxHeightRatioXDown) {
      xHeightRatio = maxHeightRatioXDown
    }
    val newEulerX = -xHeightRatio * (Math.PI / 2)
    val newEulerY = ((this.lastEuler.y - 2 * Math.PI * scaledTranslationX) % (2 * Math.PI))
    this.rotation = Vector(newEulerX.toFloat(), newEulerY.toFloat(), 0.0f)
  }

  private fun landscapeFovAdjust(verticalFov: Float): Float {
    return 10.0f
  }
}
