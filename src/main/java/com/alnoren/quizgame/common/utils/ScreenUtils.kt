/*
 * Reads the current display width in pixels through AppContext, so App must have started.
 */
package com.alnoren.quizgame.common.utils

import com.alnoren.quizgame.common.AppContext

object ScreenUtils {

    fun getScreenWidth(): Int = AppContext.getContext().resources.displayMetrics.widthPixels
}
