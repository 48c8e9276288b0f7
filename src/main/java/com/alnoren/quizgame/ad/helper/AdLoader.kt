/*
 * Stand-in for the ad network's native ads (not rebuilt): no network call; a plain placeholder ad
 * view answers at once.
 */
package com.alnoren.quizgame.ad.helper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoren.quizgame.common.utils.ScreenUtils
import com.alnoren.quizgame.utils.DensityUtil
import com.szry.larkwifiassistant.R

/**
 * Builds a gray, centered label view for the given position from ad_placeholder. bindTo makes one
 * ahead of time, show puts it in a container, and loadAd fills a dialog's container at once.
 */
class AdLoader(private val position: Int, private val maxWidth: Int = ScreenUtils.getScreenWidth()) {

    /**
     * The view made by bindTo, waiting to be handed out once by show; null when none is waiting.
     */
    private var adView: View? = null

    /** Loads the ad for the activity ahead of show(). */
    fun bindTo(activity: Activity) {
        adView = createAdView(activity)
    }

    fun show(activity: Activity, container: ViewGroup) {
        val view = adView ?: createAdView(activity)
        // Cleared so that a later show builds a new view instead of adding one that already has a
        // parent.
        adView = null
        // Empties the container first so it holds only this ad view.
        container.removeAllViews()
        container.addView(view)
    }

    /** Shows the ad in the container of the dialog, then runs onLoaded. */
    fun loadAd(activity: Activity, container: ViewGroup, dialog: Dialog, onLoaded: () -> Unit) {
        container.removeAllViews()
        // Built from the dialog's context, and onLoaded runs synchronously right after, before
        // loadAd returns.
        container.addView(createAdView(dialog.context))
        onLoaded()
    }

    private fun createAdView(context: Context): View = TextView(context).apply {
        text = context.getString(R.string.ad_placeholder, position)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#5B6B73"))
        // The width is maxWidth. Its default screen width is read when the loader is constructed,
        // so a loader made before a rotation keeps the old width.
        layoutParams = ViewGroup.LayoutParams(this@AdLoader.maxWidth, DensityUtil.dpToPx(80))
    }
}
