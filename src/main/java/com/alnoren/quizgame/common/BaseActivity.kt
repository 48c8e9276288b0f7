/*
 * Base activity that hands onCreate to a delegate chosen by the subclass. On back, the fragment
 * shown in the nav host gets to consume the press first.
 */
package com.alnoren.quizgame.common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    private lateinit var activityDelegate: ActivityDelegate

    abstract fun createActivityDelegate(): ActivityDelegate

    fun getActivityDelegate(): ActivityDelegate = activityDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate exists only from here on; calling getActivityDelegate before onCreate
        // throws, because the lateinit field is still unset.
        activityDelegate = createActivityDelegate()
        activityDelegate.onCreate(savedInstanceState)
    }

    /**
     * The fragment shown in the nav host has the first say.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Takes the first fragment of the activity and then the first fragment of its child
        // manager. If either is missing or is not a BaseFragment, the default back behavior runs.
        val shown = supportFragmentManager.fragments.firstOrNull()
            ?.childFragmentManager?.fragments?.firstOrNull() as? BaseFragment
        if (shown?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }
}
