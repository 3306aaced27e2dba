/*
 * Places the camera node by position and rotation, and sets fieldOfView through the property so an
 * implementer's setter runs.
 */
package braromex.maiden.CustomNodes

import com.viro.core.Node
import com.viro.core.Vector

interface StadiumCamera {
  var cameraNode: Node
  var fieldOfView: Float
  fun calibrateCamera(position: Vector, rotation: Vector, fieldOfView: Float ) {
    cameraNode.setPosition(position)
    cameraNode.setRotation(rotation)
    this.fieldOfView = fieldOfView
  }
}
