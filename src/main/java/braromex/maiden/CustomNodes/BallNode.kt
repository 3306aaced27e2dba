/*
 * Builds a scene node for the ball: a white sphere of radius 0.04 with a single Lambert material,
 * set up once when the node is created.
 */
package braromex.maiden.CustomNodes

import android.graphics.Color
import com.viro.core.Material
import com.viro.core.Node
import com.viro.core.Sphere

class BallNode : Node() {

  init {
    geometry = Sphere(0.04f)
    geometry.materials = mutableListOf(Material())
    geometry.materials?.first()?.lightingModel = Material.LightingModel.LAMBERT
    geometry.materials?.first()?.diffuseColor = (Color.WHITE)
  }
}
