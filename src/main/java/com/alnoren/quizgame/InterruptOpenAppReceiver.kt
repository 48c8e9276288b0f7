/*
 * Finishes MainActivity when the home or recent-apps key closes system dialogs while the activity
 * came from a wake-up. The entrance is read at receive time, not at registration. One receiver per
 * activity is kept in a static map, so unregisterReceiver can find the instance that
 * registerReceiver made.
 */
package com.alnoren.quizgame

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * While MainActivity lives, the home or recent-apps key finishes an activity that a wake-up
 * launched (entrance 5).
 */
class InterruptOpenAppReceiver private constructor(private val activity: MainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val reason = intent.getStringExtra("reason")
        if ((reason == "homekey" || reason == "recentapps") && activity.entrance == 5) {
            activity.finish()
        }
    }

    companion object {
        private val receivers = HashMap<MainActivity, InterruptOpenAppReceiver>()

        fun registerReceiver(activity: MainActivity) {
            val receiver = InterruptOpenAppReceiver(activity)
            receivers[activity] = receiver
            @Suppress("DEPRECATION")
            activity.registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }

        fun unregisterReceiver(activity: MainActivity) {
            // A second call, or one with no earlier register, finds no entry and unregisters
            // nothing.
            receivers.remove(activity)?.let { activity.unregisterReceiver(it) }
        }
    }
}
