/*
 * Dialog base that tracks, per tag in a static map, the exclusive dialog currently shown.
 * showDialog consults the map and dismiss releases the tag.
 */
package com.alnoren.quizgame.common.dialog

import android.app.Activity
import android.app.Dialog

/**
 * While an exclusive dialog of a tag shows, no other dialog of that tag shows.
 */
open class BaseDialog<T>(val activity: Activity, val tag: String) : Dialog(activity) {

    fun showDialog() {
        // A non-exclusive dialog is blocked too while an exclusive one of its tag shows, but it
        // never blocks others itself.
        if (exclusiveDialogs[tag]?.isShowing == true) {
            return
        }
        if (isExclusive()) {
            exclusiveDialogs[tag] = this
        }
        show()
        onShowDialog()
    }

    open fun onShowDialog() {
    }

    open fun isExclusive(): Boolean = false

    override fun dismiss() {
        if (exclusiveDialogs[tag] === this) {
            exclusiveDialogs.remove(tag)
        }
        super.dismiss()
    }

    companion object {
        private val exclusiveDialogs = HashMap<String, BaseDialog<*>>()
    }
}
