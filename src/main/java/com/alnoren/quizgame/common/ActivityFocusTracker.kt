/*
 * Keeps a process-wide focus flag for one activity at a time. attach reads the activity's current
 * focus, and its focus callbacks must forward to onWindowFocusChanged. detach resets the flag to
 * unfocused.
 */
package com.alnoren.quizgame.common

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps whether the attached activity's window has focus.
 */
object ActivityFocusTracker {

    private var activityRef: WeakReference<Activity>? = null

    var hasFocus = false
        private set

    fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
        hasFocus = activity.hasWindowFocus()
    }

    fun detach() {
        activityRef = null
        hasFocus = false
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        // Ignored after detach or once the activity has been garbage-collected.
        if (activityRef?.get() != null) {
            this.hasFocus = hasFocus
        }
    }
}
