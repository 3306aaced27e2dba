/*
 * Drives DeliveryViewActivity under Robolectric as a user would and checks each action both on
 * screen and in the events that JsSide records from the module. Every test opens the screen
 * through JsSide.openScreen, which calls showDelivery and then clears the events, so payload only
 * sees what the test itself caused. Small helpers read text, tap views, list comment rows and walk
 * the 3D scene graph. advance runs the main looper so that posted work and fragment transactions
 * finish before the checks.
 */
package braromex.maiden

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import braromex.maiden.Activities.DeliveryViewActivity
import braromex.maiden.Fragments.DeliveryViewFragment
import braromex.maiden.Fragments.PlayerListFragment
import com.viro.core.Node
import com.viro.core.Polyline
import com.viro.core.ViroViewScene
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The delivery screen as a user works it, each action reaching JavaScript through DeliveryViewCallback. */
@RunWith(RobolectricTestRunner::class)
class DeliveryScreenTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh JS side and its
     * events don't carry over.
     */
    private val js = JsSide()

    private fun DeliveryViewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun DeliveryViewActivity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Reads each row of the comment list in display order by its tv_comment text. Two rows give
     * two strings.
     */
    private fun DeliveryViewActivity.comments(): List<String> {
        val list = findViewById<LinearLayout>(R.id.ll_comments)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_comment).text.toString() }
    }

    /**
     * Depth-first list of this node and all its descendants, with the node itself first. It is
     * used to find scene nodes by geometry or by name.
     */
    private fun Node.all(): List<Node> = listOf(this) + childNodes.flatMap { it.all() }

    @Test
    fun browsingAsksForEachShownDeliverysVideo() {
        val screen = js.openScreen()
        screen.tap(R.id.bt_next)
        assertEquals("Delivery 2 of 2", screen.text(R.id.tv_delivery_index))
        assertEquals(mapOf("deliveryId" to "d2", "isVideoAvailable" to false, "remainingDeliveriesCount" to 8), js.payload("INITILIZE_DOWNLOAD"))
        assertFalse(screen.findViewById<View>(R.id.bt_next).isEnabled)
        screen.tap(R.id.bt_previous)
        assertEquals(mapOf("deliveryId" to "d1", "isVideoAvailable" to true, "remainingDeliveriesCount" to 9), js.payload("INITILIZE_DOWNLOAD"))
    }

    @Test
    fun theBallTrackStadiumAndPitchMapShowIn3D() {
        val screen = js.openScreen()
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.fl_delivery_view) as DeliveryViewFragment
        assertTrue(fragment.isHidden)
        screen.tap(R.id.bt_ball_track)
        // Runs the main looper for a second so the show takes effect before isHidden is read.
        advance(1)
        assertFalse(fragment.isHidden)
        val speed = fragment.requireView().findViewById<View>(R.id.speed_view)
        assertEquals("Speed", speed.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("75 mph", speed.findViewById<TextView>(R.id.tv_speed).text)
        val root = (fragment.requireView() as ViroViewScene).scene.rootNode
        // Exactly one Polyline is expected in the whole scene, the ball track, and it has 20
        // points for d1.
        val track = root.all().mapNotNull { it.geometry as? Polyline }.single()
        assertEquals(20, track.points.size)
        screen.deliveryDetailList!![1].ballTrack!!.parameterYArray = null // no bounce: no points, no ball
        screen.tap(R.id.bt_next)
        assertTrue((root.all().single { it.geometry is Polyline }.geometry as Polyline).points.isEmpty())
        assertFalse(root.all().single { it is braromex.maiden.CustomNodes.BallNode }.visible)
        screen.tap(R.id.bt_previous)
        // With no ball track at all, d2 hides the speed panel, and it comes back on returning to
        // d1, which still has a track.
        screen.deliveryDetailList!![1].ballTrack = null
        screen.tap(R.id.bt_next)
        assertEquals(View.GONE, speed.visibility)
        screen.tap(R.id.bt_previous)
        assertEquals(View.VISIBLE, speed.visibility)

        val stadium = root.all().single { it.name == "stadium" }
        // Each tap on bt_stadium flips the stadium node between opaque and fully transparent.
        screen.tap(R.id.bt_stadium)
        assertEquals(1f, stadium.opacity)
        screen.tap(R.id.bt_stadium)
        assertEquals(0f, stadium.opacity)

        // The pitch map tap fades the track polyline out to opacity 0, and a second tap brings it
        // back to 1.
        screen.tap(R.id.bt_pitch_map)
        val tube = root.all().single { it.geometry is Polyline }
        assertEquals(0f, tube.opacity)
        screen.tap(R.id.bt_pitch_map)
        assertEquals(1f, tube.opacity)
        // Tapping ball track again hides the 3D fragment.
        screen.tap(R.id.bt_ball_track)
        assertTrue(fragment.isHidden)
    }

    @Test
    fun theFavouriteMarkIsToggled() {
        val screen = js.openScreen()
        // The mark changes at once, before any answer, and the event carries the new status, true
        // for d1.
        screen.tap(R.id.bt_favorite)
        assertEquals("★ Favourite", screen.text(R.id.bt_favorite))
        assertEquals(mapOf("deliveryId" to "d1", "favoriteStatus" to true), js.payload("FAVORITE_BUTTON_PRESS_EVENT"))
    }

    @Test
    fun theBowlerIsChosenFromTheMembers() {
        val screen = js.openScreen()
        screen.tap(R.id.bt_bowler)
        // Runs the tasks already due so the player list fragment is attached before it is looked
        // up.
        advance(0)
        val list = screen.supportFragmentManager.findFragmentById(R.id.fl_player_list) as PlayerListFragment
        assertEquals("Choose bowler", list.requireView().findViewById<TextView>(R.id.tv_title).text)
        val rows = list.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_player_list)
        // RecyclerView creates its child rows only after measure and layout, so the rows are laid
        // out at 1000 by 1000 before being read. Row 1 is Bo Lee.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        assertEquals("Bo Lee", (rows.getChildAt(1) as TextView).text)
        rows.getChildAt(1).performClick()
        list.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        advance(0)
        assertEquals("Bowler: Bo Lee", screen.text(R.id.bt_bowler))
        assertEquals(mapOf("deliveryId" to "d1", "isBatsman" to false, "playerId" to "u2", "currentPlayer" to ""),
            js.payload("CHOOSE_PLAYER_BUTTON_PRESS_EVENT"))
        // Confirming removes the list fragment from its container.
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fl_player_list) == null)
    }

    @Test
    fun withNoMembersTheAppIsAskedToOpenItsTaggingScreen() {
        // An empty member array leaves nothing to choose from, so the batsman tap goes to
        // JavaScript as OPEN_TAG_SCREEN instead of opening a list.
        val screen = js.openScreen(members = "[]")
        screen.tap(R.id.bt_batsman)
        assertEquals(mapOf("deliveryId" to "d1", "isBatsman" to true), js.payload("OPEN_TAG_SCREEN"))
    }

    @Test
    fun commentsAreReadAddedAndDeleted() {
        val screen = js.openScreen()
        assertEquals(listOf("Ann Smith: Too short", "Bo Lee: Nice line"), screen.comments())
        screen.findViewById<EditText>(R.id.et_comment).setText("Full toss")
        // A sent comment goes first in the list under the current user's name and is counted at
        // once, before any server answer.
        screen.tap(R.id.bt_send_comment)
        assertEquals("Ann Smith: Full toss", screen.comments().first())
        assertEquals("Comments (3)", screen.text(R.id.tv_comments_count))
        // The comment travels as a JSON string inside the payload, so it is parsed back to check
        // its fields.
        val sent = com.google.gson.Gson().fromJson(js.payload("CREATE_COMMENT_FOR_DELIVERY_EVENT")["comment"] as String, Map::class.java)
        assertEquals(listOf("Ann Smith", "Full toss", false), listOf(sent["username"], sent["text"], sent["isDeleted"]))

        val list = screen.findViewById<LinearLayout>(R.id.ll_comments)
        // After the new comment went on top, child 2 is Bo Lee's comment. Deleting it sends its id
        // c1 and leaves two rows.
        list.getChildAt(2).findViewById<View>(R.id.bt_delete_comment).performClick()
        assertEquals(listOf("Ann Smith: Full toss", "Ann Smith: Too short"), screen.comments())
        assertEquals("Comments (2)", screen.text(R.id.tv_comments_count))
        assertEquals(mapOf("deliveryId" to "d1", "commentId" to "c1"), js.payload("DELETE_COMMENT_FOR_DELIVERY_EVENT"))
    }

    @Test
    fun closeAndBackTellJavaScriptAndFinish() {
        val closed = js.openScreen()
        closed.tap(R.id.ib_close)
        assertTrue(closed.isFinishing)
        // Close sends exactly one event, with null data, before finishing.
        assertEquals(listOf("ON_CLOSE_BUTTON_PRESS_EVENT" to null), js.events)
        val back = js.openScreen()
        // The back key takes the same path as the close button.
        back.onBackPressed()
        assertTrue(back.isFinishing)
        assertEquals("ON_CLOSE_BUTTON_PRESS_EVENT", js.events.single().first)
    }
}
