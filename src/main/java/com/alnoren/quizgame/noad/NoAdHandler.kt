/*
 * Reports a missing ad to the user with one short toast and nothing more.
 */
package com.alnoren.quizgame.noad

import com.alnoren.quizgame.toast.showToast
import com.szry.larkwifiassistant.R

object NoAdHandler {

    /** Tells the user that no ad is available. */
    fun handle() {
        showToast(R.string.no_ad_available)
    }
}
