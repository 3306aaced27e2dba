/*
 * Adds a new comment to the front of the selected delivery's comment list and refreshes the count.
 * It then sends the comment, with the delivery id, to the optional callback.
 */
package braromex.maiden.Activities

import braromex.maiden.models.Comment

internal class AddCommentHandler(private val activity: DeliveryViewActivity, private val addCommentCallBack: DeliveryViewCallback?) : Function1<Comment, Unit> {
  override fun invoke(newComment: Comment) {
    activity.deliveryDetailList?.get(activity.selectedIndex)?.comments?.add(0, newComment)
    activity.setCommentsCount()
    activity.deliveryDetailList?.get(activity.selectedIndex)?.id?.let {deliveryId ->
      addCommentCallBack?.addComment(deliveryId, newComment)
    }
  }
}
