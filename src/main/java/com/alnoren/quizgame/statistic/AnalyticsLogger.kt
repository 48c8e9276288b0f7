/*
 * Writes each analytics call as one info line under the AnalyticsLogger tag, with the function and
 * the event or duration numbers in the text; nothing else is recorded.
 */
package com.alnoren.quizgame.statistic

import android.util.Log

/**
 * The statistics service is not rebuilt: each event is logged.
 */
object AnalyticsLogger {

    private const val TAG = "AnalyticsLogger"

    fun logEvent(function: Int, event: Int) {
        Log.i(TAG, "function $function event $event")
    }

    fun logDuration(function: Int, millis: Long) {
        Log.i(TAG, "function $function duration $millis ms")
    }

    fun logEnd(function: Int) {
        Log.i(TAG, "function $function end")
    }
}
