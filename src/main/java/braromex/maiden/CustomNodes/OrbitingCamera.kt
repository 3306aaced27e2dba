/*
 * Extends StadiumCamera with a stored default view and a drag-driven orbit that starts from
 * lastEuler.
 */
package braromex.maiden.CustomNodes

import com.viro.core.Vector

interface OrbitingCamera : StadiumCamera {

  var lastEuler: Vector
  var defaultViewingPerspective: OCViewingPerspectiveDouble?

  fun resetToDefaultViewingPerspective(animated: Boolean = false)
  fun orbit(scaledTranslationX: Float, scaledTranslationY: Float)
}
