/*
 * Pairs a rotation with a field of view, used as an orbiting camera's default view.
 */
package braromex.maiden.CustomNodes

import com.viro.core.Vector

data class OCViewingPerspectiveDouble(
  var rotation: Vector,
  var fieldOfView: Float
)
