/*
 * Inflates the counter screen's layout and looks up all its views once, when the binding is built,
 * so each field keeps the same view for the binding's life. The lookups cover text views, a
 * progress bar, plain buttons, two image buttons and a FrameLayout that serves as the counter's
 * tap area. The declared types must match the views in the layout. As with the other bindings,
 * inflation never attaches on its own: the root is added only when asked and when a parent exists.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.brasazo.tasbeehcounter.R

/**
 * The binding of layout home, in the form that view binding generates.
 */
class HomeBinding private constructor(val root: View) {
    val tvName: TextView = root.findViewById(R.id.tvName)
    val tvLabel: TextView = root.findViewById(R.id.tvLabel)
    val tvTotal: TextView = root.findViewById(R.id.tvTotal)
    val tvProgress: TextView = root.findViewById(R.id.tvProgress)
    val tvCurrent: TextView = root.findViewById(R.id.tvCurrent)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val btnPrevious: Button = root.findViewById(R.id.btnPrevious)
    val btnNext: Button = root.findViewById(R.id.btnNext)
    val btnMenu: Button = root.findViewById(R.id.btnMenu)
    val btnBack: Button = root.findViewById(R.id.btnBack)
    val btnMaxProgress: ImageButton = root.findViewById(R.id.btnMaxProgress)
    val btnSound: ImageButton = root.findViewById(R.id.btnSound)
    val btnCounter: FrameLayout = root.findViewById(R.id.btnCounter)
    val btnReset: Button = root.findViewById(R.id.btnReset)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HomeBinding {
            val root = inflater.inflate(R.layout.home, parent, false)
            if (attachToParent) parent?.addView(root)
            return HomeBinding(root)
        }
    }
}
