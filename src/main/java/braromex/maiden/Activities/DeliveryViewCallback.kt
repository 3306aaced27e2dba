/*
 * Declares the actions a delivery view passes back to its host: closing, downloads, adding and
 * deleting comments, choosing and tagging players, and favouriting. It extends Parcelable, so an
 * implementation can be carried in a Bundle or Intent.
 */
package braromex.maiden.Activities

import android.os.Parcelable

import braromex.maiden.models.Comment

interface DeliveryViewCallback: Parcelable {
  fun onCloseButtonTap()
  fun initilizeDownload(deliveryId: String, isVideoAvailable: Boolean, remainingDeliveriesCount: Int)
  fun addComment(deliveryId: String, comment: Comment)
  fun deleteComment(deliveryId: String, commentId: String)
  fun choosePlayerCallback(deliveryId: String, isBatsman: Boolean, playerId: String, currentPlayer: String)
  fun openTaggingScreen(deliveryId: String, isBatsman: Boolean)
  fun favoriteButtonTapped(deliveryId: String, favoriteStatus: Boolean)
}
