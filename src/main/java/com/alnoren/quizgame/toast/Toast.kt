/*
 * Shows a short toast from a string resource through the app-wide context, so callers need none.
 */
package com.alnoren.quizgame.toast

import android.widget.Toast
import com.alnoren.quizgame.common.AppContext

fun showToast(resId: Int) {
    Toast.makeText(AppContext.getContext(), resId, Toast.LENGTH_SHORT).show()
}
