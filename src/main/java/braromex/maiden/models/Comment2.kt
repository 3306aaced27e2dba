package braromex.maiden.models

/**
 * The comment as JavaScript receives it, serialised with Gson.
 */
data class Comment2(
    var username: String?,
    var thumbnail: String?,
    var text: String?,
    var createdAt: String?,
    var _id: String?,
    var isDeleted: Boolean
)
