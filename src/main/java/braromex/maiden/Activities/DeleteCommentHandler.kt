/*
 * Marks the comment with the matching _id on the selected delivery as deleted instead of removing
 * it, refreshes the count, then tells the optional callback. An unknown id changes nothing locally
 * but is still sent on.
 */
package braromex.maiden.Activities

internal class DeleteCommentHandler(private val activity: DeliveryViewActivity, private val deleteCommentCallBack: DeliveryViewCallback?) : Function1<String, Unit> {
  override fun invoke(commentId: String) {
    val optionalComment = activity.deliveryDetailList?.get(activity.selectedIndex)?.comments?.find { comment -> comment._id == commentId }
    optionalComment?.isDeleted = true
    activity.setCommentsCount()
    activity.deliveryDetailList?.get(activity.selectedIndex)?.id?.let {deliveryId ->
      deleteCommentCallBack?.deleteComment(deliveryId, commentId)
    }
  }
}
