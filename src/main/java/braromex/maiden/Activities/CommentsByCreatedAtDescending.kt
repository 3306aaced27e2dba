/*
 * Orders comments newest first by swapping the arguments to compareValues on createdAt.
 */
package braromex.maiden.Activities

import braromex.maiden.models.Comment

internal class CommentsByCreatedAtDescending : Comparator<Comment> {
  override fun compare(o1: Comment, o2: Comment): Int {
    return compareValues(o2.createdAt, o1.createdAt)
  }
}
