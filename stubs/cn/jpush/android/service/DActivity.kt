/*
 * Stand-in for the push SDK's wake-up activity: it finishes at once.
 */
package cn.jpush.android.service

import android.app.Activity
import android.os.Bundle

class DActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
