/*
 * Shows one row for each member with the user's name and keeps the id of the selected player. A
 * tap selects the member of that row, rebinds every row so only that row is highlighted, and
 * passes the member to the action.
 */
package braromex.maiden.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import braromex.maiden.R
import braromex.maiden.models.Member

/**
 * Lists the members by name, marks the selected one, and reports a tap to the action.
 */
class PlayerAdapter(
    private val members: ArrayList<Member>?,
    private var selectedPlayerId: String?,
    private val context: Context,
    private val action: Action
) : RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder>() {

    interface Action {
        fun onPlayerSelected(selectedPlayer: Member?)
    }

    class PlayerViewHolder(val tvName: AppCompatTextView) : RecyclerView.ViewHolder(tvName)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        return PlayerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_player, parent, false) as AppCompatTextView)
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        // get is only reached when members is non-null, because getItemCount is 0 otherwise.
        val member = members?.get(position)
        holder.tvName.text = member?.user?.name
        // A null id is never selected, so a member without an id is not highlighted even when
        // selectedPlayerId is null.
        val selected = member?.user?._id != null && member?.user?._id == selectedPlayerId
        holder.tvName.isSelected = selected
        holder.tvName.setBackgroundColor(if (selected) Color.parseColor("#BBDEFB") else Color.TRANSPARENT)
        holder.tvName.setOnClickListener {
            // Reassigning the id and rebinding every row clears the previous highlight.
            selectedPlayerId = member?.user?._id
            notifyDataSetChanged()
            action.onPlayerSelected(member)
        }
    }

    override fun getItemCount(): Int {
        return members?.size ?: 0
    }
}
