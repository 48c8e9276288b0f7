/*
 * Base for the delegates that BaseActivity drives. By default onCreate does nothing, and
 * onActivityResult passes the result on to a non-null fragment.
 */
package com.alnoren.quizgame.common

import android.content.Intent
import android.os.Bundle

open class ActivityDelegate {

    open fun onCreate(savedInstanceState: Bundle?) {
    }

    @Suppress("DEPRECATION")
    open fun onActivityResult(fragment: BaseFragment?, requestCode: Int, resultCode: Int, data: Intent?) {
        fragment?.onActivityResult(requestCode, resultCode, data)
    }
}
