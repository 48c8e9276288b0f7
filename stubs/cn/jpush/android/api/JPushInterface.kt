/*
 * Stand-in for the push SDK (no push service is rebuilt): it keeps the debug flag and that it
 * was initialised.
 */
package cn.jpush.android.api

import android.content.Context

object JPushInterface {

    var debugMode = false
        private set

    var initialized = false
        private set

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    @JvmStatic
    fun init(context: Context) {
        // This stub only records the call, whereas JPush's init starts its push service.
        initialized = true
    }
}
