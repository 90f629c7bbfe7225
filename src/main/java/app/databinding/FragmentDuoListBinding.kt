/*
 * Inflates fragment_duo_list detached, then adds it to the parent only when attachToParent is true
 * and a parent is given. The cast requires the layout's root to be a RecyclerView, and root and
 * recyclerView are that same view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.R

/**
 * The binding of layout fragment_duo_list, in the form that view binding generates: its root is the list.
 */
class FragmentDuoListBinding private constructor(val root: RecyclerView) {
    val recyclerView: RecyclerView = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDuoListBinding {
            val root = inflater.inflate(R.layout.fragment_duo_list, parent, false) as RecyclerView
            if (attachToParent) parent?.addView(root)
            return FragmentDuoListBinding(root)
        }
    }
}
