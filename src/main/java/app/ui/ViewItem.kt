/*
 * Sealed row type: either a section header with its count or a Duo entry.
 */
package app.ui

sealed class ViewItem {
    class HeaderItem(val header: String, val count: Int) : ViewItem()
    class DuoRowItem(val item: Duo) : ViewItem()
}
