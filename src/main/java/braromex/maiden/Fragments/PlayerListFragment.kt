/*
 * Shows a list of members so the user can pick a batsman or a bowler. newInstance packs the list,
 * the type and any preselected id into arguments. onCreate unpacks them and takes the host
 * activity as the selection listener. onCreateView wires the adapter, whose callback keeps
 * selectedPlayerId current. Confirm reports that id and the type to the activity and goes back,
 * while Back leaves without reporting. A separate PlayerListListener, set through setListener, is
 * told when the fragment detaches.
 */
package braromex.maiden.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import braromex.maiden.R
import braromex.maiden.adapters.PlayerAdapter
import braromex.maiden.models.Member

import kotlin.jvm.JvmStatic

class PlayerListFragment : Fragment() {

    private lateinit var tvBack : AppCompatTextView
    private lateinit var tvTitle : AppCompatTextView
    private lateinit var tvConfirm : AppCompatTextView
    private lateinit var rvPlayerList: RecyclerView

    /**
     * Starts as the id passed to newInstance and is replaced on each adapter selection; a null
     * selection clears it.
     */
    private var selectedPlayerId: String? = null

    /**
     * The hosting activity must implement playerSelectionListener, because the cast in onCreate
     * throws ClassCastException otherwise.
     */
    var listener : playerSelectionListener? = null

    private var mListener: PlayerListListener? = null
    private var playerDetails: ArrayList<Member>? = null
    /**
     * Any value other than BATSMAN is titled as a bowler.
     */
    private var playerType: Int? = null

    private var adapter: PlayerAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(playerDetails: ArrayList<Member>, playerType: Int, selectedPlayerId: String?): PlayerListFragment {
            val fragment = PlayerListFragment()
            val args = Bundle()
            args.putParcelableArrayList(PLAYER_DETAILS, playerDetails)
            args.putInt(PLAYER_TYPE, playerType)
            args.putString(SELECTED_PLAYER_ID, selectedPlayerId)
            fragment.arguments = args
            return fragment

        }

        const val BATSMAN = 0
        const val BOWLER = 1

        const val PLAYER_DETAILS = "PLAYER_DETAILS"
        const val PLAYER_TYPE = "PLAYER_TYPE"
        const val SELECTED_PLAYER_ID = "SELECTED_PLAYER_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            playerDetails = it.getParcelableArrayList<Member>(PLAYER_DETAILS) as ArrayList<Member>
            // Bundle.getInt returns 0, which equals BATSMAN, when the key is absent.
            playerType = it.getInt(PLAYER_TYPE)
            selectedPlayerId = it.getString(SELECTED_PLAYER_ID)
        }
        listener = activity as playerSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_player_list, container, false)

        tvBack = view.findViewById(R.id.tv_back)
        tvTitle = view.findViewById(R.id.tv_title)
        tvConfirm = view.findViewById(R.id.tv_confirm)

        // If playerType is null, the title keeps the layout's own text.
        playerType?.let {
            if (it == BATSMAN) {
                tvTitle.text = getString(R.string.choose_batsman)
            } else {
                tvTitle.text = getString(R.string.choose_bowler)
            }
        }

        rvPlayerList = view.findViewById(R.id.rv_player_list)

        // The adapter gets the preselected id together with the list.
        adapter = PlayerAdapter(playerDetails, selectedPlayerId, requireContext(), object : PlayerAdapter.Action {
            override fun onPlayerSelected(selectedPlayer: Member?) {
                selectedPlayerId = selectedPlayer?.user?._id
            }

        })

        rvPlayerList.adapter = adapter
        rvPlayerList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        adapter?.notifyDataSetChanged()

        tvBack.setOnClickListener {
            activity?.onBackPressed()
        }

        // If nothing was tapped, the id sent here is still the preselected one from the arguments.
        tvConfirm.setOnClickListener {
            listener?.playerSelected(selectedPlayerId, playerType)
            activity?.onBackPressed()
        }

        return view
    }

    interface playerSelectionListener {
        fun playerSelected(selectedPlayerId : String? , playerType: Int?)
    }



    fun setListener(mListener: PlayerListListener) {
        this.mListener = mListener
    }

    /**
     * Nothing is notified unless setListener was called before detaching.
     */
    override fun onDetach() {
        super.onDetach()
        if (mListener != null) {
            mListener!!.onDetached(this)
        }
    }


    interface PlayerListListener {
        fun onDetached(mFragment: PlayerListFragment?)
    }
}
