/*
 * Screen orientation, which OrbitingCameraNode checks to choose its reset field of view.
 */
package braromex.maiden.CustomNodes

enum class OCOrientation {

  portrait,

  landscape;
}
