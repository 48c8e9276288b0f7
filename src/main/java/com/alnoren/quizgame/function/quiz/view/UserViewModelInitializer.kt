/*
 * Lazy initializer that fetches the shared UserViewModel from AppViewModelProvider for the coin
 * views' lazy delegates.
 */
package com.alnoren.quizgame.function.quiz.view

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.user.UserViewModel

internal val UserViewModelInitializer: () -> UserViewModel = {
    AppViewModelProvider
        .getProvider()[UserViewModel::class.java]
}
