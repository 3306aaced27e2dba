/*
 * Reads the deliveries, selected index, members, delivery limit, current user and seven callback
 * objects from its intent extras, then keeps a hidden DeliveryViewFragment for the 3D view. Each
 * user action first changes the shown DeliveryDetails in place, redraws through showDeliveryState,
 * and then reports to JavaScript through a callback. JavaScript answers with local broadcasts,
 * which onBroadcast turns into undoing a change, confirming a comment, starting the video,
 * replacing or extending the list, or closing the screen. The receiver is registered in onCreate
 * and unregistered in onDestroy. The show and toggle methods need the views and the fragment,
 * which onCreate sets before anything else runs.
 */
package braromex.maiden.Activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.reactlibrary.MaidenSdkModule

import braromex.maiden.Fragments.DeliveryViewFragment
import braromex.maiden.Fragments.PlayerListFragment
import braromex.maiden.R
import braromex.maiden.models.Comment
import braromex.maiden.models.DeliveryDetails
import braromex.maiden.models.Member
import braromex.maiden.models.User

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * The delivery screen: browses the deliveries over their video and 3D view, and reports each action
 * to JavaScript through the DeliveryViewCallback extras.
 */
class DeliveryViewActivity : AppCompatActivity(), PlayerListFragment.playerSelectionListener {

    /**
     * Null when the extra is missing; its items are changed in place by taps and broadcasts.
     */
    var deliveryDetailList: ArrayList<DeliveryDetails>? = null
    /**
     * showDelivery only moves it to an index that exists in the list.
     */
    var selectedIndex = 0
    private var members: ArrayList<Member>? = null
    /**
     * The total number of deliveries; showDelivery uses it to tell the download callback how many
     * remain after the shown one.
     */
    private var deliveryLimit = 0
    /**
     * Its name becomes the author of each comment sent from this screen.
     */
    private var currentUser: User? = null

    /**
     * Each callback is read from the extra keyed by the matching MaidenSdkModule event name; when
     * one is missing its action still changes the screen but reports nothing.
     */
    private var favoriteCallback: DeliveryViewCallback? = null
    private var closeCallback: DeliveryViewCallback? = null
    private var choosePlayerCallback: DeliveryViewCallback? = null
    private var downloadCallback: DeliveryViewCallback? = null
    private var addCommentCallback: DeliveryViewCallback? = null
    private var deleteCommentCallback: DeliveryViewCallback? = null
    private var tagScreenCallback: DeliveryViewCallback? = null

    private lateinit var tvDeliveryIndex: TextView
    private lateinit var btPrevious: Button
    private lateinit var btNext: Button
    private lateinit var videoView: VideoView
    private lateinit var btFavorite: Button
    private lateinit var btBatsman: Button
    private lateinit var btBowler: Button
    private lateinit var tvCommentsCount: TextView
    private lateinit var llComments: LinearLayout
    private lateinit var etComment: EditText
    private lateinit var deliveryViewFragment: DeliveryViewFragment
    /**
     * Both start false, so the first tap shows the stadium or the pitch map.
     */
    private var stadiumShown = false
    private var pitchMapShown = false

    companion object {
        const val DELIVERY_INFO = "DELIVERY_INFO"
        const val SELECTED_INDEX = "SELECTED_INDEX"
        const val MEMBERS = "MEMBERS"
        const val DELIVERY_LIMIT = "DELIVERY_LIMIT"
        const val IS_USER_MEMBER = "IS_USER_MEMBER"
        const val CURRENT_USER = "CURRENT_USER"

        /**
         * The screen's extras, or null when there is no delivery to show at defaultVideoIndex.
         */
        fun createBundle(deliveries: ArrayList<DeliveryDetails>?, members: ArrayList<Member>?, deliveryLimit: Int,
                         defaultVideoIndex: Int, isUserMember: Boolean?, currentUser: String?): Bundle? {
            // A guard only: there is nothing to show when the list is null or the index is out of
            // range, such as index 2 in a list of two.
            deliveries?.getOrNull(defaultVideoIndex) ?: return null
            val bundle = Bundle()
            bundle.putParcelableArrayList(DELIVERY_INFO, deliveries)
            bundle.putInt(SELECTED_INDEX, defaultVideoIndex)
            bundle.putParcelableArrayList(MEMBERS, members)
            bundle.putInt(DELIVERY_LIMIT, deliveryLimit)
            // A missing isUserMember is stored as false.
            bundle.putBoolean(IS_USER_MEMBER, isUserMember ?: false)
            bundle.putString(CURRENT_USER, currentUser)
            return bundle
        }
    }

    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onBroadcast(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_view)
        deliveryDetailList = intent.getParcelableArrayListExtra(DELIVERY_INFO)
        selectedIndex = intent.getIntExtra(SELECTED_INDEX, 0)
        members = intent.getParcelableArrayListExtra(MEMBERS)
        // Without the extra the limit is the list size, or 0 when there is no list either.
        deliveryLimit = intent.getIntExtra(DELIVERY_LIMIT, deliveryDetailList?.size ?: 0)
        // CURRENT_USER holds JSON text, which Gson parses.
        currentUser = intent.getStringExtra(CURRENT_USER)?.let { Gson().fromJson(it, User::class.java) }
        favoriteCallback = intent.getParcelableExtra(MaidenSdkModule.FAVORITE_BUTTON_PRESS_EVENT)
        closeCallback = intent.getParcelableExtra(MaidenSdkModule.ON_CLOSE_BUTTON_PRESS_EVENT)
        choosePlayerCallback = intent.getParcelableExtra(MaidenSdkModule.CHOOSE_PLAYER_BUTTON_PRESS_EVENT)
        downloadCallback = intent.getParcelableExtra(MaidenSdkModule.INITILIZE_DOWNLOAD)
        addCommentCallback = intent.getParcelableExtra(MaidenSdkModule.CREATE_COMMENT_FOR_DELIVERY_EVENT)
        deleteCommentCallback = intent.getParcelableExtra(MaidenSdkModule.DELETE_COMMENT_FOR_DELIVERY_EVENT)
        tagScreenCallback = intent.getParcelableExtra(MaidenSdkModule.OPEN_TAG_SCREEN)

        tvDeliveryIndex = findViewById(R.id.tv_delivery_index)
        btPrevious = findViewById(R.id.bt_previous)
        btNext = findViewById(R.id.bt_next)
        videoView = findViewById(R.id.vv_delivery_video)
        btFavorite = findViewById(R.id.bt_favorite)
        btBatsman = findViewById(R.id.bt_batsman)
        btBowler = findViewById(R.id.bt_bowler)
        tvCommentsCount = findViewById(R.id.tv_comments_count)
        llComments = findViewById(R.id.ll_comments)
        etComment = findViewById(R.id.et_comment)

        // On first creation the fragment is added and hidden with commitNow, so isHidden is
        // already true when showDelivery runs at the end of onCreate. After recreation the
        // fragment manager has restored it, so it is looked up rather than added again.
        if (savedInstanceState == null) {
            deliveryViewFragment = DeliveryViewFragment.newInstance()
            supportFragmentManager.beginTransaction().add(R.id.fl_delivery_view, deliveryViewFragment).hide(deliveryViewFragment).commitNow()
        } else {
            deliveryViewFragment = supportFragmentManager.findFragmentById(R.id.fl_delivery_view) as DeliveryViewFragment
        }

        findViewById<AppCompatImageButton>(R.id.ib_close).setOnClickListener { close() }
        // No bounds check is needed here, because showDelivery ignores an index that does not
        // exist.
        btPrevious.setOnClickListener { showDelivery(selectedIndex - 1) }
        btNext.setOnClickListener { showDelivery(selectedIndex + 1) }
        btFavorite.setOnClickListener { toggleFavorite() }
        btBatsman.setOnClickListener { choosePlayer(PlayerListFragment.BATSMAN) }
        btBowler.setOnClickListener { choosePlayer(PlayerListFragment.BOWLER) }
        findViewById<Button>(R.id.bt_ball_track).setOnClickListener { toggleBallTrack() }
        findViewById<Button>(R.id.bt_stadium).setOnClickListener { toggleStadium() }
        findViewById<Button>(R.id.bt_pitch_map).setOnClickListener { togglePitchMap() }
        findViewById<Button>(R.id.bt_send_comment).setOnClickListener { sendComment() }

        // One receiver handles all nine actions; onBroadcast tells them apart.
        val filter = IntentFilter()
        for (action in arrayOf(MaidenSdkModule.BROADCAST_PLAYBACK_START, MaidenSdkModule.BROADCAST_MSG_FAVORITE_FAIL,
                MaidenSdkModule.BROADCAST_MSG_DELIVERY_FAIL, MaidenSdkModule.BROADCAST_MSG_ADD_COMMENT_FAIL,
                MaidenSdkModule.BROADCAST_MSG_ADD_COMMENT_SUCCESS, MaidenSdkModule.BROADCAST_MSG_DELETE_COMMENT_FAIL,
                MaidenSdkModule.BROADCAST_UPDATED_DELIVERY_LIST, MaidenSdkModule.BROADCAST_OPEN_TAG_SCREEN_FAIL,
                MaidenSdkModule.BROADCAST_DISMISS_NATIVE_VIEW)) {
            filter.addAction(action)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

        // If the passed index is out of range, nothing is shown and the views keep their layout
        // text.
        showDelivery(selectedIndex)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // A player list opened by choosePlayer is on the back stack, so Back closes it first;
        // otherwise Back closes the screen the same way the close button does.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            close()
        }
    }

    private fun close() {
        // Tells JavaScript before finishing; with no close callback the screen simply finishes.
        closeCallback?.onCloseButtonTap()
        finish()
    }

    /**
     * Null when there is no list or selectedIndex is out of its range.
     */
    private val shownDelivery get() = deliveryDetailList?.getOrNull(selectedIndex)

    private fun showDelivery(index: Int) {
        // An index outside the list leaves everything, including selectedIndex, unchanged.
        val delivery = deliveryDetailList?.getOrNull(index) ?: return
        selectedIndex = index
        // The old video stops and stays hidden until a BROADCAST_PLAYBACK_START for this delivery
        // arrives.
        videoView.stopPlayback()
        videoView.visibility = View.GONE
        showDeliveryState()
        // The ball track is fed only while the 3D view is visible; toggleBallTrack feeds it when
        // the view is shown.
        if (!deliveryViewFragment.isHidden) feedBallTrack()
        delivery.id?.let {
            // Passes the delivery id, whether it has a videoUrl, and how many deliveries remain
            // after it. With a limit of 10 at index 0 that is 9; maxOf keeps it at 0 past the
            // limit, so a limit of 2 at index 3 gives 0.
            downloadCallback?.initilizeDownload(it, !delivery.videoUrl.isNullOrEmpty(), maxOf(0, deliveryLimit - selectedIndex - 1))
        }
    }

    private fun showDeliveryState() {
        val delivery = shownDelivery ?: return
        // One-based position: index 0 of two deliveries is shown as 1 and 2.
        tvDeliveryIndex.text = getString(R.string.delivery_index, selectedIndex + 1, deliveryDetailList?.size ?: 0)
        btPrevious.isEnabled = selectedIndex > 0
        // Next is enabled only below the last index; with two deliveries, index 0 enables it and
        // index 1 does not.
        btNext.isEnabled = selectedIndex < (deliveryDetailList?.size ?: 0) - 1
        btFavorite.text = getString(if (delivery.isFavorite) R.string.favorite_marked else R.string.favorite)
        btBatsman.text = getString(R.string.batsman, playerName(delivery.batsman))
        btBowler.text = getString(R.string.bowler, playerName(delivery.bowler))
        refreshComments()
    }

    private fun playerName(playerId: String?): String {
        // Shows the member's name for a matching user id, else the raw id, else the no_player
        // text. For example u1 gives its member's name, an unknown u9 gives "u9", and null gives
        // no_player.
        return members?.find { it.user?._id == playerId }?.user?.name ?: playerId ?: getString(R.string.no_player)
    }

    /**
     * The mark changes at once; a BROADCAST_MSG_FAVORITE_FAIL answer flips it back.
     */
    private fun toggleFavorite() {
        val delivery = shownDelivery ?: return
        delivery.isFavorite = !delivery.isFavorite
        showDeliveryState()
        delivery.id?.let { favoriteCallback?.favoriteButtonTapped(it, delivery.isFavorite) }
    }

    private fun choosePlayer(playerType: Int) {
        val delivery = shownDelivery ?: return
        val isBatsman = playerType == PlayerListFragment.BATSMAN
        val memberList = members
        // With no members there is no list to pick from, so JavaScript is asked to open its
        // tagging screen instead; a failure returns as BROADCAST_OPEN_TAG_SCREEN_FAIL.
        if (memberList.isNullOrEmpty()) {
            delivery.id?.let { tagScreenCallback?.openTaggingScreen(it, isBatsman) }
            return
        }
        // The list gets the current player for that role, so it can mark that player. It goes on
        // the back stack, so Back removes it.
        val fragment = PlayerListFragment.newInstance(memberList, playerType, if (isBatsman) delivery.batsman else delivery.bowler)
        supportFragmentManager.beginTransaction().add(R.id.fl_player_list, fragment).addToBackStack(null).commit()
    }

    /**
     * Called by PlayerListFragment. A null player id is ignored, and any playerType other than
     * BATSMAN changes the bowler.
     */
    override fun playerSelected(selectedPlayerId: String?, playerType: Int?) {
        val delivery = shownDelivery ?: return
        val newPlayerId = selectedPlayerId ?: return
        val isBatsman = playerType == PlayerListFragment.BATSMAN
        val previousPlayerId = if (isBatsman) delivery.batsman else delivery.bowler
        if (isBatsman) delivery.batsman = newPlayerId else delivery.bowler = newPlayerId
        showDeliveryState()
        // The previous player is sent along, or "" when there was none.
        delivery.id?.let { choosePlayerCallback?.choosePlayerCallback(it, isBatsman, newPlayerId, previousPlayerId ?: "") }
    }

    private fun show3DView() {
        if (deliveryViewFragment.isHidden) {
            // commitNow makes isHidden false before the caller goes on.
            supportFragmentManager.beginTransaction().show(deliveryViewFragment).commitNow()
        }
    }

    /**
     * Without a ball track the old one is removed and the speed, spin and swing views are hidden,
     * if the fragment's view exists.
     */
    private fun feedBallTrack() {
        val ballTrack = shownDelivery?.ballTrack
        if (ballTrack != null) {
            deliveryViewFragment.setPropsFor(ballTrack)
            deliveryViewFragment.setupBallTrack(ballTrack)
        } else {
            deliveryViewFragment.removeBallTrack()
            for (id in arrayOf(R.id.speed_view, R.id.spin_view, R.id.swing_view)) deliveryViewFragment.view?.findViewById<View>(id)?.visibility = View.GONE
        }
    }

    private fun toggleBallTrack() {
        // When the view is shown, the track is fed here, because showDelivery skipped feeding
        // while the view was hidden.
        if (deliveryViewFragment.isHidden) {
            show3DView()
            feedBallTrack()
        } else {
            supportFragmentManager.beginTransaction().hide(deliveryViewFragment).commitNow()
        }
    }

    private fun toggleStadium() {
        show3DView()
        // The flag flips even on the tap that first reveals the 3D view.
        stadiumShown = !stadiumShown
        if (stadiumShown) deliveryViewFragment.showStadium() else deliveryViewFragment.hideStadium()
    }

    private fun togglePitchMap() {
        show3DView()
        pitchMapShown = !pitchMapShown
        if (pitchMapShown) {
            // Deliveries without a ball track are left out of the pitch map.
            deliveryViewFragment.show3DPitchMap(deliveryDetailList?.mapNotNull { it.ballTrack } ?: emptyList())
        } else {
            deliveryViewFragment.hide3DPitchMap()
        }
    }

    fun setCommentsCount() {
        // Deleted comments are not counted; with no shown delivery or no comment list the count is
        // 0.
        val count = shownDelivery?.comments?.count { !it.isDeleted } ?: 0
        tvCommentsCount.text = getString(R.string.comments_count, count)
    }

    private fun refreshComments() {
        setCommentsCount()
        // Rows are rebuilt from scratch each time. They are cleared before the null check below,
        // so a delivery without comments shows none.
        llComments.removeAllViews()
        // Only comments that are not deleted are listed, in CommentsByCreatedAtDescending order.
        val comments = shownDelivery?.comments?.filter { !it.isDeleted }?.sortedWith(CommentsByCreatedAtDescending()) ?: return
        for (comment in comments) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_comment, llComments, false)
            row.findViewById<TextView>(R.id.tv_comment).text = getString(R.string.comment_line, comment.username, comment.text)
            row.findViewById<Button>(R.id.bt_delete_comment).setOnClickListener {
                // The handler gets only the comment id; the list is redrawn after it runs.
                comment._id?.let { DeleteCommentHandler(this, deleteCommentCallback).invoke(it) }
                refreshComments()
            }
            llComments.addView(row)
        }
    }

    private fun sendComment() {
        val text = etComment.text.toString().trim()
        // Blank text, or no shown delivery, sends nothing and keeps the text box as it is.
        if (text.isEmpty() || shownDelivery == null) return
        // A UTC timestamp with milliseconds, the same shape as createdAt in the delivery JSON.
        val createdAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())
        // A random UUID serves as the local id. ADD_COMMENT_SUCCESS replaces it through
        // localCommentId, and ADD_COMMENT_FAIL removes the comment by it.
        val comment = Comment(UUID.randomUUID().toString(), currentUser?.name, null, text, createdAt, false)
        AddCommentHandler(this, addCommentCallback).invoke(comment)
        etComment.setText("")
        refreshComments()
    }

    private fun onBroadcast(intent: Intent) {
        // These three actions do not name a delivery, so they are handled before the delivery
        // lookup.
        if (intent.action == MaidenSdkModule.BROADCAST_DISMISS_NATIVE_VIEW) {
            finish()
            return
        }
        if (intent.action == MaidenSdkModule.BROADCAST_OPEN_TAG_SCREEN_FAIL) {
            Toast.makeText(this, R.string.tag_screen_failed, Toast.LENGTH_SHORT).show()
            return
        }
        if (intent.action == MaidenSdkModule.BROADCAST_UPDATED_DELIVERY_LIST) {
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val deliveries = intent.getSerializableExtra("arrayList") as? ArrayList<DeliveryDetails> ?: ArrayList()
            deliveryLimit = intent.getIntExtra("totalDeliveryCount", deliveryLimit)
            // overRide replaces the list and returns to the first delivery. Otherwise the new
            // deliveries are appended and the shown index stays; with no list yet, nothing is
            // appended.
            if (intent.getBooleanExtra("overRide", false)) {
                deliveryDetailList = deliveries
                selectedIndex = 0
                showDelivery(0)
            } else {
                deliveryDetailList?.addAll(deliveries)
                showDeliveryState()
            }
            return
        }
        // The remaining actions name their delivery by deliveryId; an unknown id is ignored.
        val delivery = deliveryDetailList?.find { it.id == intent.getStringExtra("deliveryId") } ?: return
        val commentId = intent.getStringExtra("commentId")
        when (intent.action) {
            MaidenSdkModule.BROADCAST_PLAYBACK_START -> {
                // Only starts a video for the delivery still on screen; a late answer for one the
                // user has left is dropped.
                if (delivery != shownDelivery) return
                if (intent.getBooleanExtra("isSuccssDownload", false)) {
                    videoView.visibility = View.VISIBLE
                    videoView.setVideoURI(Uri.parse(delivery.videoUrl))
                    videoView.start()
                } else {
                    Toast.makeText(this, R.string.video_download_failed, Toast.LENGTH_SHORT).show()
                }
                return
            }
            // Sets the opposite of the value that failed: a failed true leaves the delivery not a
            // favourite.
            MaidenSdkModule.BROADCAST_MSG_FAVORITE_FAIL -> delivery.isFavorite = !intent.getBooleanExtra("isFavorite", false)
            MaidenSdkModule.BROADCAST_MSG_DELIVERY_FAIL -> {
                val currentPlayer = intent.getStringExtra("currentPlayer")
                // Puts currentPlayer back in the batsman or bowler role that the failed change was
                // for.
                if (intent.getBooleanExtra("isBatsman", false)) delivery.batsman = currentPlayer else delivery.bowler = currentPlayer
            }
            MaidenSdkModule.BROADCAST_MSG_ADD_COMMENT_FAIL -> delivery.comments?.removeAll { it._id == commentId }
            MaidenSdkModule.BROADCAST_MSG_ADD_COMMENT_SUCCESS ->
                delivery.comments?.find { it._id == intent.getStringExtra("localCommentId") }?._id = commentId
            MaidenSdkModule.BROADCAST_MSG_DELETE_COMMENT_FAIL -> delivery.comments?.find { it._id == commentId }?.isDeleted = false
        }
        // Redraws the shown delivery after any change, even when the change was to another
        // delivery.
        showDeliveryState()
    }
}
