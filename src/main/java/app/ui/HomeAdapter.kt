/*
 * The row layout's root is cast to TextView, so item_title must be one. Binding sets the title and
 * a click listener that passes the title as both the toolbar and page title and the item's text as
 * the body.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import tj.yoqubjon.gozal_salavotlar.Main2Activity

/**
 * A row per item showing its title; a tap opens the text screen with the item as literal text.
 */
class HomeAdapter(private val items: List<RecyclerItem>, private val context: Context) :
    RecyclerView.Adapter<HomeAdapter.ViewHolder>() {

    class ViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_title, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        /**
         * Set on every bind, so a recycled row opens its current item.
         */
        holder.title.setOnClickListener {
            context.startActivity(
                Intent(context, Main2Activity::class.java)
                    .putExtra("toolbar_title", item.title)
                    .putExtra("title", item.title)
                    .putExtra("text", item.text)
            )
        }
    }

    override fun getItemCount() = items.size
}
