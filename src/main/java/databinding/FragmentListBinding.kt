/*
 * Inflates fragment_list and finds its list and its add and back buttons once, at construction.
 * The view is inflated detached and is added to the parent only when attachToParent is true and a
 * parent is given.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.brasazo.tasbeehcounter.R

/**
 * The binding of layout fragment_list, in the form that view binding generates.
 */
class FragmentListBinding private constructor(val root: View) {
    val recyclerview: RecyclerView = root.findViewById(R.id.recyclerview)
    val addButton: Button = root.findViewById(R.id.addButton)
    val backButton: Button = root.findViewById(R.id.backButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentListBinding {
            val root = inflater.inflate(R.layout.fragment_list, parent, false)
            if (attachToParent) parent?.addView(root)
            return FragmentListBinding(root)
        }
    }
}
