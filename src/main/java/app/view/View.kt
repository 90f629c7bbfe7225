/*
 * Applies the shared press effect, shrinking a view to 95% while touched.
 */
package app.view

import android.view.View
import utils.ViewUtils

fun View.applyTouchEffect() = ViewUtils.addPressAnimation(this, 0.95f)
