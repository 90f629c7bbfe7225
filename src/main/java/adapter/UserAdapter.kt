/*
 * Feeds the stored entries into the list and reports taps by position. updateUsers swaps in a
 * whole new list and redraws every row, so there is no per-item diffing. Each bind reads the entry
 * at the row's position, and the click callback gets the position the holder has at the moment of
 * the tap, which the caller maps back to an entry.
 */
package adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasazo.tasbeehcounter.R
import com.brasazo.tasbeehcounter.model.User
import viewmodel.CounterViewModel

/**
 * A row per entry with its name, label and count; a tap reports the row's position.
 */
class UserAdapter(
    private val viewModel: CounterViewModel,
    private val context: Context,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<UserAdapter.ViewHolder>() {
    /**
     * Starts empty, so the list shows no rows until updateUsers is first called.
     */
    private var users = emptyList<User>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val label: TextView = view.findViewById(R.id.label)
        val count: TextView = view.findViewById(R.id.count)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateUsers(users: List<User>) {
        this.users = users
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = users[position]
        holder.name.text = user.name
        holder.label.text = user.label
        holder.count.text = user.count.toString()
        // The position is read when the row is tapped, not captured at bind time, so it stays
        // correct after rows shift; tapping the sixth row reports 5.
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = users.size
}
