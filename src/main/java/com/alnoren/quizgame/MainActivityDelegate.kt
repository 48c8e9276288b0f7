/*
 * BaseActivity creates this delegate and calls its onCreate right away, so
 * setProcessEnabled(false) only takes effect if it is called between those two steps. That means
 * from inside createActivityDelegate; without it the main layout is set.
 */
package com.alnoren.quizgame

import android.os.Bundle
import com.alnoren.quizgame.common.ActivityDelegate
import com.szry.larkwifiassistant.R

class MainActivityDelegate(private val activity: MainActivity) : ActivityDelegate() {

    private var processEnabled = true

    /**
     * When disabled (an instance that is about to finish), onCreate sets no layout.
     */
    fun setProcessEnabled(enabled: Boolean) {
        processEnabled = enabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (processEnabled) {
            activity.setContentView(R.layout.activity_main)
        }
    }
}
