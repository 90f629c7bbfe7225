/*
 * Immutable entry with an id, a title and a description, compared by all fields.
 */
package app.ui

data class Duo(
    val id: Int,
    val title: String,
    val desc: String
)
