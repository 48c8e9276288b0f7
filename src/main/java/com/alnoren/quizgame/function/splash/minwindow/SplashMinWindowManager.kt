/*
 * Singleton that keeps the splash ad object handed over by SplashDialog. While one is held,
 * startMinWindow adds a small label to the decor view. The caller removes that view with
 * removeSplashView and drops the ad with release.
 */
package com.alnoren.quizgame.function.splash.minwindow

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.msdk.api.splash.TTSplashAd
import com.alnoren.quizgame.utils.DensityUtil
import com.szry.larkwifiassistant.R

/**
 * Holds the ad that the splash handed over, and shows it in a small window on the next screen.
 */
class SplashMinWindowManager private constructor() {

    interface Callback

    private var splashAd: TTSplashAd? = null

    fun setSplashAd(ad: TTSplashAd) {
        splashAd = ad
    }

    fun getSplashAd(): TTSplashAd? = splashAd

    /**
     * Adds the small window to the decor view, above the bottom end of the content; null with
     * no ad.
     */
    fun startMinWindow(decorView: ViewGroup, contentView: ViewGroup, callback: Callback): View? {
        if (splashAd == null) {
            return null
        }
        val view = TextView(decorView.context).apply {
            setText(R.string.splash_min_window_ad)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#FF8A00"))
        }
        // FrameLayout params fit the decor view, which is a FrameLayout. The window is 90 by 160
        // dp and pinned to the bottom end.
        val params = FrameLayout.LayoutParams(DensityUtil.dpToPx(90), DensityUtil.dpToPx(160),
            Gravity.END or Gravity.BOTTOM)
        // Lifts the window above whatever lies below the content. A decor 2340 px high with
        // content ending at 2214 gives a 126 px margin. Both views are measured at call time, so
        // they should already be laid out.
        params.bottomMargin = decorView.height - contentView.bottom
        decorView.addView(view, params)
        return view
    }

    fun release() {
        splashAd = null
    }

    companion object {
        private val instance = SplashMinWindowManager()

        fun getInstance(): SplashMinWindowManager = instance

        fun removeSplashView(view: View?) {
            (view?.parent as? ViewGroup)?.removeView(view)
        }
    }
}
