/*
 * A static one-shot flag: onActivityStop arms it, and takeSplash reads and clears it, so two calls
 * in a row give true and then false.
 */
package com.alnoren.quizgame.function.splash

/**
 * Keeps whether the splash is due: on the first start, and again after the activity stopped.
 */
class SplashFragment {

    companion object {
        private var splashDue = true

        fun onActivityStop() {
            splashDue = true
        }

        /** True once for each time the splash is due. */
        internal fun takeSplash(): Boolean {
            val due = splashDue
            splashDue = false
            return due
        }
    }
}
