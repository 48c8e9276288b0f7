/*
 * Full-screen, non-cancelable splash shown through BaseDialog. newInstance gives one only when a
 * splash is due. Showing it stores a new splash ad object for the small window and starts a
 * three-second timer. Every dismiss path cancels that timer.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.bytedance.msdk.api.splash.TTSplashAd
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.splash.SplashFragment
import com.alnoren.quizgame.function.splash.minwindow.SplashMinWindowManager
import com.szry.larkwifiassistant.R

/**
 * The full-screen splash: dismisses itself after a short time or on skip, and hands its splash ad
 * to SplashMinWindowManager.
 */
class SplashDialog private constructor(activity: Activity, tag: String) :
    BaseDialog<SplashDialog>(activity, tag) {

    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        // A window feature must be requested before content is set, which is why this comes ahead
        // of onCreate's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_splash)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<TextView>(R.id.tv_skip).setOnClickListener { dismiss() }
    }

    override fun onShowDialog() {
        SplashMinWindowManager.getInstance().setSplashAd(TTSplashAd())
        handler.postDelayed({ dismiss() }, SPLASH_MILLIS)
    }

    override fun dismiss() {
        // Removing every pending callback first keeps the timer from calling dismiss again after a
        // skip.
        handler.removeCallbacksAndMessages(null)
        super.dismiss()
    }

    companion object {
        const val SPLASH_MILLIS = 3000L

        /**
         * A dialog on the first start and after the activity was stopped; null otherwise or when
         * the activity is finishing.
         */
        fun newInstance(activity: Activity, tag: String): SplashDialog? {
            // takeSplash consumes the due flag. Checking isFinishing first keeps a finishing
            // activity from using it up.
            if (activity.isFinishing || !SplashFragment.takeSplash()) {
                return null
            }
            return SplashDialog(activity, tag)
        }
    }
}
