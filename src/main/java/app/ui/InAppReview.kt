package app.ui

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task

/**
 * Resolves an attribute in the context's theme and returns its underlying data.
 * For example, R.attr.colorPrimary will return a color value and R.attr.actionBarSize
 * will return a dimension value.
 */
fun Context.resolveAttrData(
    @AttrRes attrResId: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true
): Int {
    // The Boolean result is ignored, so an attribute that doesn't resolve returns whatever data
    // the TypedValue already held (0 for a fresh one).
    theme.resolveAttribute(attrResId, typedValue, resolveRefs)
    return typedValue.data
}

//Review funksiyalari

fun Activity.requestReview() {
    val manager = ReviewManagerFactory.create(this)
    val reviewFlow: Task<ReviewInfo> = manager.requestReviewFlow()
    reviewFlow.addOnCompleteListener { request ->
        onReviewFlowComplete(
            manager,
            this,
            request
        )
    }
}

private fun onReviewFlowComplete(
    manager: ReviewManager,
    activity: Activity,
    request: Task<ReviewInfo>
) {
    // A failed request is dropped silently and no time is stored, so isReviewDue keeps answering
    // as before.
    if (request.isSuccessful) {
        val reviewInfo = request.result
        manager.launchReviewFlow(activity, reviewInfo)
        // Stored without waiting for the launched flow to finish, so the time marks the launch,
        // not a completed review.
        activity.getSharedPreferences("in_app_review_key", Context.MODE_PRIVATE)
            .edit()
            .putLong("in_app_review_showed_time", System.currentTimeMillis())
            .apply()
    }
}

fun Context.isReviewDue(): Boolean {
    val sharedPrefs =
        getSharedPreferences("in_app_review_key", Context.MODE_PRIVATE)
    val lastTime = sharedPrefs.getLong("in_app_review_showed_time", 0L)
    // A missing time reads as 0. The first check stores now and returns false, so true comes at
    // least 172,800,000 ms (2 days) later.
    if (lastTime == 0L) {
        //Bu birinchi marta ilvaga yuborilgan vaqt.
        sharedPrefs.edit()
            .putLong("in_app_review_showed_time", System.currentTimeMillis())
            .apply()
        return false //hozircha emas
    }

    //2 kundan keyin true return qiladi
    return lastTime <= System.currentTimeMillis() - (2 * 24 * 60 * 60 * 1000)
}
