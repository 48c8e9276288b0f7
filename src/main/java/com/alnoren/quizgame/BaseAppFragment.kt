/*
 * Gives each subclass fragment a UserViewModel, fetched from AppViewModelProvider's provider on
 * first access.
 */
package com.alnoren.quizgame

import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.function.user.UserViewModel

abstract class BaseAppFragment : BaseFragment() {
    protected val userViewModel: UserViewModel by lazy { AppViewModelProvider.getProvider().get(UserViewModel::class.java) }
}
