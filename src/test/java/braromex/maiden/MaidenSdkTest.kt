/*
 * Calls MaidenSdkModule's bridge methods directly, with maps built the way the JavaScript side
 * would send them. Each test then checks the open DeliveryViewActivity, toasts, the Datadog user
 * or the events recorded by JsSide. Answers from JavaScript reach the screen through posted work,
 * so each call is followed by advance(0) before the screen is read. The last test checks that
 * answers sent with no screen open, or for a delivery that isn't shown, change nothing and emit
 * nothing.
 */
package braromex.maiden

import android.view.View
import android.widget.TextView
import android.widget.VideoView
import braromex.maiden.Activities.DeliveryViewActivity
import braromex.maiden.States.ObjectFactory
import com.datadog.android.Datadog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** MaidenSdk's methods, called as the app's JavaScript calls them, through the package the host registers. */
@RunWith(RobolectricTestRunner::class)
class MaidenSdkTest {
    private val js = JsSide()

    private fun DeliveryViewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun registeredAsMaidenSdkWithItsEventNames() {
        assertEquals("MaidenSdk", js.sdk.name)
        // Each exported constant maps an event name to itself, so JavaScript can subscribe with
        // the same strings the module emits.
        assertEquals(setOf("FAVORITE_BUTTON_PRESS_EVENT", "CHOOSE_PLAYER_BUTTON_PRESS_EVENT", "INITILIZE_DOWNLOAD", "ON_CLOSE_BUTTON_PRESS_EVENT",
            "CREATE_COMMENT_FOR_DELIVERY_EVENT", "DELETE_COMMENT_FOR_DELIVERY_EVENT", "OPEN_TAG_SCREEN"), js.sdk.constants.keys)
        assertTrue(js.sdk.constants.all { it.key == it.value })
    }

    @Test
    fun setUserInfoHandsTheUserToTheReporter() {
        // The user goes to ObjectFactory.currentUser and to Datadog's user id and name, and the
        // environment name goes to Datadog's credentials.
        js.sdk.setUserInfo(USER, "staging")
        assertEquals("Ann Smith", ObjectFactory.currentUser.name)
        assertEquals("ann", Datadog.userId)
        assertEquals("Ann Smith", Datadog.userName)
        assertEquals("staging", Datadog.credentials!!.envName)
    }

    @Test
    fun showDeliveryOpensTheScreenOnTheChosenDeliveryAndAnEmptyListOpensNothing() {
        // An empty delivery list starts no activity. Its events are cleared so the next openScreen
        // starts clean.
        js.sdk.showDelivery("[]", 0, 10, MEMBERS, USER, "test", true)
        assertNull(js.started())
        js.events.clear()
        // Index 1 opens on d2, which the example data marks as a favourite.
        val screen = js.openScreen(index = 1)
        assertEquals("Delivery 2 of 2", screen.text(R.id.tv_delivery_index))
        assertEquals("★ Favourite", screen.text(R.id.bt_favorite))
    }

    @Test
    fun dismissCurrentOpenNativeViewClosesTheScreen() {
        val screen = js.openScreen()
        js.sdk.dismissCurrentOpenNativeView()
        advance(0)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun playBackVideoPlaysTheShownDeliveryOrSaysItFailed() {
        val screen = js.openScreen()
        val video = screen.findViewById<VideoView>(R.id.vv_delivery_video)
        // A success for d2 while d1 is shown leaves the video hidden, because only an answer for
        // the shown delivery plays.
        js.sdk.playBackVideo(js.map("deliveryId" to "d2", "isSuccss" to true))
        advance(0)
        assertEquals(View.GONE, video.visibility)
        // A failure for the shown delivery shows a toast instead.
        js.sdk.playBackVideo(js.map("deliveryId" to "d1", "isSuccss" to false))
        advance(0)
        assertEquals("The video could not be downloaded", ShadowToast.getTextOfLatestToast())
        js.sdk.playBackVideo(js.map("deliveryId" to "d1", "isSuccss" to true))
        advance(0)
        assertEquals(View.VISIBLE, video.visibility)
        // The video plays from d1's videoUrl.
        assertEquals("file:///d1.mp4", shadowOf(video).videoURIString)
        assertTrue(video.isPlaying)
    }

    @Test
    fun favoriteFailedTakesTheMarkBack() {
        val screen = js.openScreen()
        screen.findViewById<View>(R.id.bt_favorite).performClick()
        // A failure for the favourite just set to true undoes the mark that the tap set at once.
        js.sdk.favoriteFailed(js.map("deliveryId" to "d1", "isFavorite" to true))
        advance(0)
        assertEquals("☆ Favourite", screen.text(R.id.bt_favorite))
    }

    @Test
    fun updateDeliveryListExtendsOrReplacesTheList() {
        val screen = js.openScreen()
        val more = """[{"_id":"d3","comments":[]}]"""
        // With the last argument false, the new delivery is appended, so 2 + 1 = 3 are shown. With
        // a total of 3, the next delivery's remaining count is 3 − 1 − 1 = 1.
        js.sdk.updateDeliveryList(more, 3, false)
        advance(0)
        assertEquals("Delivery 1 of 3", screen.text(R.id.tv_delivery_index))
        screen.findViewById<View>(R.id.bt_next).performClick()
        assertEquals(1, js.payload("INITILIZE_DOWNLOAD")["remainingDeliveriesCount"])
        // With true, the list becomes just d3 and the screen goes back to 1 of 1. Its video is
        // requested at once with 1 − 0 − 1 = 0 remaining.
        js.sdk.updateDeliveryList(more, 1, true)
        advance(0)
        assertEquals("Delivery 1 of 1", screen.text(R.id.tv_delivery_index))
        assertEquals(mapOf("deliveryId" to "d3", "isVideoAvailable" to false, "remainingDeliveriesCount" to 0), js.payload("INITILIZE_DOWNLOAD"))
    }

    @Test
    fun deliveryUpdationFailedPutsThePlayerBack() {
        val screen = js.openScreen()
        // Each failure puts currentPlayer back on the side named by isBatsman, so both labels show
        // u2's name, Bo Lee.
        js.sdk.deliveryUpdationFailed(js.map("deliveryId" to "d1", "isBatsman" to false, "currentPlayer" to "u2"))
        js.sdk.deliveryUpdationFailed(js.map("deliveryId" to "d1", "isBatsman" to true, "currentPlayer" to "u2"))
        advance(0)
        assertEquals("Batsman: Bo Lee", screen.text(R.id.bt_batsman))
        assertEquals("Bowler: Bo Lee", screen.text(R.id.bt_bowler))
    }

    @Test
    fun commentListFollowsTheServersAnswers() {
        val screen = js.openScreen()
        val comments = screen.deliveryDetailList!![0].comments!!
        // Success swaps the local id c1 for the server's id, and failure removes the local comment
        // c2, which leaves one comment.
        js.sdk.createCommentSucceeded(js.map("deliveryId" to "d1", "commentId" to "server-1", "localCommentId" to "c1"))
        js.sdk.createCommentFailed(js.map("deliveryId" to "d1", "commentId" to "c2"))
        advance(0)
        assertEquals(listOf("server-1"), comments.map { it._id })
        assertEquals("Comments (1)", screen.text(R.id.tv_comments_count))
        // The comment is marked deleted by hand. deleteCommentFailed then clears the flag, and its
        // row stays.
        comments[0].isDeleted = true
        js.sdk.deleteCommentFailed(js.map("deliveryId" to "d1", "commentId" to "server-1"))
        advance(0)
        assertEquals(false, comments[0].isDeleted)
        assertEquals(1, screen.findViewById<android.widget.LinearLayout>(R.id.ll_comments).childCount)
    }

    @Test
    fun openTagScreenFailedIsShown() {
        js.openScreen()
        js.sdk.openTagScreenFailed()
        advance(0)
        assertEquals("The tagging screen could not open", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun answersForAnotherDeliveryOrWithNoScreenOpenChangeNothing() {
        // No screen is open yet, so these calls have nothing to change.
        js.sdk.favoriteFailed(js.map("deliveryId" to "d1", "isFavorite" to true))
        js.sdk.updateDeliveryList(DELIVERIES, 2, true)
        js.sdk.openTagScreenFailed()
        js.sdk.dismissCurrentOpenNativeView()
        advance(0)
        val screen = js.openScreen()
        // d9 is not in the list and d2 is not shown, so neither answer touches the screen.
        js.sdk.favoriteFailed(js.map("deliveryId" to "d9", "isFavorite" to false))
        js.sdk.createCommentFailed(js.map("deliveryId" to "d2", "commentId" to "c1"))
        advance(0)
        assertEquals("☆ Favourite", screen.text(R.id.bt_favorite))
        assertEquals("Comments (2)", screen.text(R.id.tv_comments_count))
        assertTrue(js.events.isEmpty())
    }
}
