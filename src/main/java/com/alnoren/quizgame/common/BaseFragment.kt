/*
 * Navigation helpers for fragments hosted in a NavHostFragment, plus the back hook that
 * BaseActivity asks first.
 */
package com.alnoren.quizgame.common

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

abstract class BaseFragment : Fragment() {

    fun navigateTo(actionId: Int, args: Bundle?) {
        NavHostFragment.findNavController(this).navigate(actionId, args)
    }

    /**
     * Pops this screen; on the last screen the activity finishes.
     */
    fun navigateBack() {
        // popBackStack answers false when nothing could be popped, which is the case on the start
        // screen.
        if (!NavHostFragment.findNavController(this).popBackStack()) {
            requireActivity().finish()
        }
    }

    /**
     * True when the fragment has handled back itself.
     */
    open fun onBackPressed(): Boolean = false
}
