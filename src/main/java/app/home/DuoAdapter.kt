/*
 * Each item's layout id is used as its view type, so creating a holder only inflates that id, and
 * header views and row views are never recycled into each other. A header binds its name and
 * count; a row binds its title parsed as compact HTML. A tapped row starts Main2Activity with the
 * duo's title and description and a flag marking it as opened from the duo list.
 */
package app.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.ui.ViewItem
import tj.yoqubjon.gozal_salavotlar.Main2Activity

/**
 * A header row per section with its count, and a row per duo; a tap opens the duo as HTML.
 */
class DuoAdapter(private val items: List<ViewItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returning the layout id itself lets onCreateViewHolder inflate viewType with no lookup
     * table.
     */
    override fun getItemViewType(position: Int) =
        if (items[position] is ViewItem.HeaderItem) R.layout.item_header else R.layout.item_title

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is ViewItem.HeaderItem -> {
                view.findViewById<TextView>(R.id.header).text = item.header
                view.findViewById<TextView>(R.id.count).text = item.count.toString()
            }
            is ViewItem.DuoRowItem -> {
                (view as TextView).text = HtmlCompat.fromHtml(item.item.title, HtmlCompat.FROM_HTML_MODE_COMPACT)
                // The listener is set again on every bind, so a recycled row opens the item it now
                // shows.
                view.setOnClickListener { openDuo(it, item) }
            }
        }
    }

    private fun openDuo(view: View, item: ViewItem.DuoRowItem) {
        val context = view.context
        context.startActivity(
            Intent(context, Main2Activity::class.java)
                .putExtra("opened_from_duo", true)
                .putExtra("toolbar_title", context.getString(R.string.duo))
                .putExtra("title", item.item.title)
                .putExtra("text", item.item.desc)
        )
    }

    override fun getItemCount() = items.size
}
