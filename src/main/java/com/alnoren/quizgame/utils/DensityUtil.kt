/*
 * Converts whole dp to px through DimenUtils, dropping any fraction.
 */
package com.alnoren.quizgame.utils

import com.alnoren.quizgame.common.utils.DimenUtils

object DensityUtil {

    fun dpToPx(dp: Int): Int = DimenUtils.dpToPx(dp.toFloat()).toInt()
}
