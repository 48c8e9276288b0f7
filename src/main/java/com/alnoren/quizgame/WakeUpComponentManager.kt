/*
 * Switches a fixed set of six wake-up activities on or off through PackageManager: five from the
 * push package plus JPush's DActivity. It also starts JPush. Enabling a component also re-enables
 * the whole application package, while disabling changes only the component. Every setting uses
 * DONT_KILL_APP, and failures are printed rather than thrown.
 */
package com.alnoren.quizgame

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.service.DActivity

import com.alnoren.quizgame.common.AppContext
import com.alnoren.quizgame.push.WakeUpFifthActivity
import com.alnoren.quizgame.push.WakeUpFirstActivity
import com.alnoren.quizgame.push.WakeUpFourthActivity
import com.alnoren.quizgame.push.WakeUpSecondActivity
import com.alnoren.quizgame.push.WakeUpThirdActivity

/**
 * 唤醒以及推送初始化管理
 */
object WakeUpComponentManager {

    /**
     * Any PackageManager exception is printed and swallowed, so one failing component does not
     * stop the calls for the rest; if the component call throws, the application setting is
     * skipped for that call.
     */
    private fun setComponentEnabled(context: Context, className: String) {
        val packageManager = context.packageManager
        val componentName = ComponentName(context.packageName, className)
        try {
            packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            //启用app
            packageManager.setApplicationEnabledSetting(
                context.packageName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Errors are caught and printed the same way as in setComponentEnabled, and the
     * application-level setting is left as it is.
     */
    private fun disableComponent(context: Context, className: String) {
        val packageManager = context.packageManager
        val componentName = ComponentName(context.packageName, className)
        try {
            packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Debug output is turned off before init, so it applies from initialization onward.
     */
    fun initPush(context: Context) {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(context)
    }


    /**
     * 启用或禁用唤醒相关的组件
     */
    fun setWakeUpComponentsEnabled(enabled: Boolean) {
        // Both branches cover the same six classes in the same order, always through
        // AppContext.context rather than a caller's context; enabling repeats the
        // application-enable step once for each component.
        if (enabled) {
            setComponentEnabled(
                AppContext.context,
                WakeUpFifthActivity::class.java.name
            )
            setComponentEnabled(
                AppContext.context,
                WakeUpFirstActivity::class.java.name
            )
            setComponentEnabled(
                AppContext.context,
                WakeUpSecondActivity::class.java.name
            )
            setComponentEnabled(
                AppContext.context,
                WakeUpThirdActivity::class.java.name
            )
            setComponentEnabled(
                AppContext.context,
                WakeUpFourthActivity::class.java.name
            )
            setComponentEnabled(
                AppContext.context,
                DActivity::class.java.name
            )
        } else {
            disableComponent(
                AppContext.context,
                WakeUpFifthActivity::class.java.name
            )
            disableComponent(
                AppContext.context,
                WakeUpFirstActivity::class.java.name
            )
            disableComponent(
                AppContext.context,
                WakeUpSecondActivity::class.java.name
            )
            disableComponent(
                AppContext.context,
                WakeUpThirdActivity::class.java.name
            )
            disableComponent(
                AppContext.context,
                WakeUpFourthActivity::class.java.name
            )
            disableComponent(
                AppContext.context,
                DActivity::class.java.name
            )
        }
    }
}
