/*
 * Keeps the latest entrance code in memory, overwriting the previous one, and logs each code.
 */
package com.alnoren.quizgame.entrance.record

import android.util.Log

object EntranceRecorder {

    /** The last entrance recorded, or null. */
    var lastEntrance: String? = null
        private set

    fun record(code: String) {
        lastEntrance = code
        Log.i("EntranceRecorder", "entrance $code")
    }
}
