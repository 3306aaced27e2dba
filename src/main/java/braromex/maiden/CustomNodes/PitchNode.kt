/*
 * Loads the stadium glTF from assets in the background and attaches it at once. When loading
 * finishes, the child named stadium under the model's first root child becomes stadiumNode and is
 * hidden. fadeInStadium shows it over 100 ms, and fadeOutStadium hides it over 1 ms.
 */
package braromex.maiden.CustomNodes

import android.net.Uri
import android.util.Log
import com.viro.core.AnimationTimingFunction
import com.viro.core.AnimationTransaction
import com.viro.core.AsyncObject3DListener
import com.viro.core.Node
import com.viro.core.Object3D
import com.viro.core.ViroContext

class PitchNode(context: ViroContext):  Node() {
  private val resourcePath: String = "file:///android_asset/stadium.gltf"

  /**
   * Stays a detached placeholder until loading succeeds, or for good if no child is named stadium,
   * so fades called before then have no visible effect. If several children match, the last one
   * wins.
   */
  var stadiumNode: Node = Node()
  init {
    val model = Object3D()
    model.loadModel(context, Uri.parse(resourcePath), Object3D.Type.GLTF, object : AsyncObject3DListener {
      override fun onObject3DLoaded(loadedModel: Object3D, type: Object3D.Type) {
        Log.e("PitchNode", "Successfully loaded the model!")
        model.childNodes.first().childNodes.forEach {
          if (it.name == "stadium") {
            stadiumNode = it
            it.opacity = 0.0f
          }
        }
      }

      override fun onObject3DFailed(error: String) {
        Log.e("PitchNode", "Failed to load the model")
      }
    })
    addChildNode(model)
  }

  fun fadeInStadium() {
    AnimationTransaction.begin();
    AnimationTransaction.setAnimationDuration(100L);
    AnimationTransaction.setTimingFunction(AnimationTimingFunction.Linear);
    stadiumNode.opacity = 1f
    AnimationTransaction.commit();
  }

  fun fadeOutStadium() {
    AnimationTransaction.begin();
    AnimationTransaction.setAnimationDuration(1L);
    AnimationTransaction.setTimingFunction(AnimationTimingFunction.Linear);
    stadiumNode.opacity = 0f
    AnimationTransaction.commit();
  }
}
