/*
 * Immutable pair of title and text; equality and copy cover both fields.
 */
package app.ui

data class RecyclerItem(
    val title: String,
    val text: String
)
