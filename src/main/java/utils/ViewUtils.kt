/*
 * On touch down the view animates to the given scale over 100 ms. On touch up or cancel it
 * animates back to full size, so a touch that slides off the view still restores it.
 */
package utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

object ViewUtils {
    /**
     * Shrinks the view to scale while it is pressed; the touch is not consumed, so clicks still
     * reach the view.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun addPressAnimation(view: View, scale: Float) {
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(scale).scaleY(scale).setDuration(100).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            }
            false
        }
    }
}
