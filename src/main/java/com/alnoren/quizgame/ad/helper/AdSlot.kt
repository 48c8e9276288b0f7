/*
 * Stand-in for the ad network's full-screen ad slot (not rebuilt): it shows nothing and reports
 * done at once.
 */
package com.alnoren.quizgame.ad.helper

import android.app.Activity
import android.util.Log

class AdSlot(private val position: Int) {

    fun attach(activity: Activity) {
        Log.i("AdSlot", "slot $position attached")
    }

    /**
     * onDone runs at once on the calling thread, before loadAndShow returns, so callers see the
     * callback before their next line.
     */
    fun loadAndShow(activity: Activity, onDone: () -> Unit) {
        onDone()
    }
}
