package braromex.maiden.Activities

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/**
 * Pulses the view's alpha between 0.2 and 1 every 500 ms until stopFlash clears it.
 */
fun View.startFlash() {
  val animation = AlphaAnimation(0.2f, 1.0f)
  animation.duration = 500
  animation.startOffset = 20
  animation.repeatMode = Animation.REVERSE
  animation.repeatCount = Animation.INFINITE
  this.startAnimation(animation)
}

fun View.stopFlash() {
  this.clearAnimation()
}
