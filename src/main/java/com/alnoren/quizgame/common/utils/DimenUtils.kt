/*
 * Scales dp by the display density, e.g. 3 dp at density 2.75 gives 8.25 px.
 */
package com.alnoren.quizgame.common.utils

import com.alnoren.quizgame.common.AppContext

object DimenUtils {

    fun dpToPx(dp: Float): Float = dp * AppContext.getContext().resources.displayMetrics.density
}
