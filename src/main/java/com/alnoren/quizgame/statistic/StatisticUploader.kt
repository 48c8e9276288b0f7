/*
 * Records dialog, close-button and button events as info log lines under the StatisticUploader
 * tag, with the given position or button name appended; nothing is sent anywhere.
 */
package com.alnoren.quizgame.statistic

import android.util.Log

/**
 * The statistics service is not rebuilt: each upload is logged.
 */
object StatisticUploader {

    private const val TAG = "StatisticUploader"

    fun uploadDialogShow() {
        Log.i(TAG, "dialog show")
    }

    fun uploadCloseShow(position: String) {
        Log.i(TAG, "close show $position")
    }

    fun uploadCloseClick(position: String) {
        Log.i(TAG, "close click $position")
    }

    fun uploadButtonClick(button: String) {
        Log.i(TAG, "button click $button")
    }
}
