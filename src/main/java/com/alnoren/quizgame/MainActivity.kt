/*
 * Hosts the navigation graph as the app's main screen. It reads an entrance code and an optional
 * target function from its intent, in onCreate and again in onNewIntent. When the system recreates
 * it while UserViewModel's app status is not Ready, it finishes and relaunches itself instead of
 * setting up. A splash dialog, shown from onStart or from a ShowSplashDialogEvent, holds callbacks
 * given to runAfterSplash until it is dismissed. A small-window splash ad, when the manager
 * returns a view, gets a listener that removes that view and releases the manager when playback
 * ends.
 */
package com.alnoren.quizgame

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.navigation.NavArgument
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment

import com.bytedance.msdk.api.splash.TTSplashAd
import com.bytedance.msdk.api.splash.TTSplashMinWindowListener
import com.alnoren.quizgame.common.ActivityDelegate
import com.alnoren.quizgame.common.ActivityFocusTracker
import com.alnoren.quizgame.common.AppContext
import com.alnoren.quizgame.common.AppStatus
import com.alnoren.quizgame.common.BaseActivity
import com.alnoren.quizgame.common.BaseFragment
import com.alnoren.quizgame.dialog.SplashDialog
import com.alnoren.quizgame.event.ShowSplashDialogEvent
import com.alnoren.quizgame.ext.showToast
import com.alnoren.quizgame.function.autolaunch.AutoLaunchHelper
import com.alnoren.quizgame.function.splash.SplashFragment
import com.alnoren.quizgame.function.splash.minwindow.SplashMinWindowManager
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.main.WifiFragment
import com.szry.larkwifiassistant.R

import java.lang.ref.SoftReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Set while a dialog from showSplashDialogIfNeeded is showing, and cleared by that dialog's
     * dismiss listener.
     */
    private var splashDialog: SplashDialog? = null
    /**
     * Holds one callback only, so a later runAfterSplash call during the same dialog replaces an
     * earlier one.
     */
    private var pendingCallback: (() -> Unit)? = null
    /**
     * Copied into the delegate by createActivityDelegate; onCreate sets it before super.onCreate,
     * and sets it to false on the relaunch path.
     */
    private var shouldProcess = true

    /**
     * Comes from the key_from_entrance extra and is 1 when that extra is absent; 5 triggers
     * auto-launch handling, and 2 to 4 may open a function in onNewIntent.
     */
    var entrance: Int = 1
        private set

    companion object {
        /**
         * NEW_TASK is added only for a non-Activity context, because starting an activity from
         * such a context requires it; onCreate and onNewIntent read both extras back.
         */
        fun createIntent(context: Context, entrance: Int = 1, toFunction: String? = null): Intent {
            val i = Intent(context, MainActivity::class.java)
            if (context !is Activity) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            i.putExtra("key_from_entrance", entrance)
            i.putExtra("key_to_function", toFunction)
            return i
        }

        fun start(context: Context, entrance: Int = 1, toFunction: String? = null) {
            context.startActivity(createIntent(context, entrance, toFunction))
        }
    }

    override fun createActivityDelegate(): ActivityDelegate {
        val delegate = MainActivityDelegate(this)
        delegate.setProcessEnabled(shouldProcess)
        return delegate
    }

    /**
     * Runs the callback at once when no splash dialog exists; otherwise the dialog's dismiss
     * listener runs it later.
     */
    fun runAfterSplash(callback: () -> Unit) {
        if (splashDialog == null) {
            callback()
        } else {
            pendingCallback = callback
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The event bus and receiver are registered before the relaunch check, so the unregister
        // calls in onDestroy match them on both paths.
        EventBus.getDefault().register(this@MainActivity)
        InterruptOpenAppReceiver.registerReceiver(this)
        val appStatusEvent = AppViewModelProvider.getProvider().get(UserViewModel::class.java).getAppStatusData().value
        // 被系统重建且状态异常时，结束当前实例并重新启动
        if (null != savedInstanceState && (null == appStatusEvent || appStatusEvent.peekContent() !is AppStatus.Ready)) {
            // Set before super.onCreate so the flag is already in place when
            // createActivityDelegate reads it.
            shouldProcess = false
            super.onCreate(savedInstanceState)
            finish()
            // Starting an activity from the application context needs NEW_TASK; the early return
            // skips navigation and splash setup for this finishing instance.
            Intent(AppContext.context, MainActivity::class.java).run {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppContext.context.startActivity(this)
            }
            return
        } else {
            shouldProcess = true
            super.onCreate(savedInstanceState)
            window?.decorView?.setBackgroundColor(Color.WHITE)
            WifiFragment.clearPendingFunction()
            val controller = Navigation.findNavController(this, R.id.test_nav_host_fragment)
            val graph = controller.graph
            // The target becomes a default argument on the graph, so an extra "x" gives
            // key_to_function = "x" to destinations that read that argument.
            intent.getStringExtra("key_to_function")?.let {
                graph.addArgument(
                    "key_to_function",
                    NavArgument.Builder().setDefaultValue(it).build()
                )
            }
            entrance = intent.getIntExtra("key_from_entrance", 1)
            ActivityFocusTracker.attach(this)
            if (entrance == 5) {
                AutoLaunchHelper.handleAutoLaunch()
            }
            setupSplashAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        ActivityFocusTracker.detach()
        //解绑
        InterruptOpenAppReceiver.unregisterReceiver(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, but the null check inside prevents a second dialog while one is
        // showing.
        showSplashDialogIfNeeded()
    }

    override fun onStop() {
        super.onStop()
        SplashFragment.onActivityStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ActivityFocusTracker.onWindowFocusChanged(hasFocus)
    }

    private fun handleEntrance(from: Int): Boolean {
        if (from == -1 && from == -2 && from == -3) {
            val fragment = supportFragmentManager.fragments.firstOrNull()
            if (fragment !is NavHostFragment) {
                showToast("请在TestActivity界面操作解绑")
                return true
            }
            val childFragment = fragment.childFragmentManager.fragments.getOrNull(0)
            if (childFragment !is WifiFragment) {
                return true
            }
            when (from) {
                -1 -> {
                    childFragment.navigateTo(R.id.action_to_login_phone, Bundle().apply { putString("key_captcha_type", "un_bind") })
                }
                -2 -> {
                    childFragment.navigateTo(R.id.action_to_login_phone, Bundle().apply { putString("key_captcha_type", "logout") })
                }
                -3 -> {
                    AppViewModelProvider.getProvider().get(UserViewModel::class.java).logoutDirectly(childFragment)
                }
            }
            return true
        }
        return false
    }

    /**
     * Acts only when startMinWindow returned a view. It turns off the transition animation and, if
     * the manager holds a splash ad, attaches a listener for its small-window playback.
     */
    private fun setupSplashAd() {
        val splashView = createSplashView()
        if (splashView != null) {
            overridePendingTransition(0, 0)
            SplashMinWindowManager.getInstance().getSplashAd()?.run {
                setMinWindowListener(
                    SplashMinWindowListener(
                        splashView,
                        this
                    )
                )
            }
        }
    }

    /**
     * Returns early when a dialog already exists; newInstance may return null, and then nothing is
     * shown and the field stays null.
     */
    private fun showSplashDialogIfNeeded() {
        if (splashDialog != null) return
        SplashDialog.newInstance(this, dialogTag)?.apply {
            splashDialog = this
            showDialog()
            // On dismiss it clears the field first, so runAfterSplash calls made from inside the
            // callback run at once; it then runs and drops the deferred callback.
            setOnDismissListener {
                splashDialog = null
                pendingCallback?.invoke()
                pendingCallback = null
            }
        }
    }

    /**
     * Passes the decor view, the content container and a callback that overrides nothing;
     * setupSplashAd uses the result to decide whether to attach the ad listener.
     */
    private fun createSplashView(): View? {
        return SplashMinWindowManager.getInstance().startMinWindow(
            window.decorView as ViewGroup,
            findViewById<ViewGroup>(android.R.id.content),
            object : SplashMinWindowManager.Callback {}
        )
    }

    /**
     * Keeps the view and the ad behind SoftReferences, so this listener alone does not keep them
     * strongly reachable.
     */
    class SplashMinWindowListener(splashView: View, splashAd: TTSplashAd) : TTSplashMinWindowListener {

        private var splashViewRef: SoftReference<View>? = SoftReference(splashView)
        private var splashAdRef: SoftReference<TTSplashAd>? = SoftReference(splashAd)

        override fun onMinWindowStart() {
        }

        /**
         * Hides and removes the splash view only while it is still reachable; nulling the
         * reference makes a repeat call skip that step, while release runs on every call.
         */
        override fun onMinWindowPlayFinish() {
            if (splashViewRef?.get() != null) {
                splashViewRef!!.get()!!.visibility = View.GONE
                SplashMinWindowManager.removeSplashView(splashViewRef!!.get())
                splashViewRef = null
            }
            SplashMinWindowManager.getInstance().release()
        }

    }

    /**
     * Delivered on the main thread, which showing a dialog requires; it shares the duplicate guard
     * with onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showSplashDialog(event: ShowSplashDialogEvent) {
        showSplashDialogIfNeeded()
    }

    /**
     * Rebuilt from hashCode on each read, so hashCode 12345 gives "dialog_tag_12345".
     */
    val dialogTag: String
        get() = "dialog_tag_${hashCode()}"

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val baseFragment =
            (supportFragmentManager.fragments.firstOrNull() as? NavHostFragment)?.let { fragment ->
                fragment.childFragmentManager.fragments.takeIf { it.isNotEmpty() }
                    ?.let { it[0] as BaseFragment }
            }
        getActivityDelegate().onActivityResult(baseFragment, requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Clears any stale pending function first, so an intent that opens nothing leaves none
        // behind.
        WifiFragment.clearPendingFunction()
        // A null intent or a missing extra falls back to entrance 1, which matches no branch
        // below.
        entrance = intent?.getIntExtra("key_from_entrance", 1) ?: 1
        if (handleEntrance(entrance)) {
            return
        }
        when (entrance) {
            2,
            3,
            4 -> {
                // Entrance 2 always proceeds, while 3 and 4 proceed only when user data is
                // present, so entrance 4 with no user does nothing; a missing target becomes the
                // empty string.
                if (entrance == 2 || AppViewModelProvider.getProvider().get(UserViewModel::class.java).getUserData().value != null) {
                    val toFunction = intent?.getStringExtra("key_to_function") ?: ""
                    val fragment = (supportFragmentManager.fragments.firstOrNull() as? NavHostFragment)?.let { navHost ->
                        navHost.childFragmentManager.fragments.firstOrNull() as? WifiFragment
                    }
                    // A WifiFragment in first place opens the function directly. Otherwise the
                    // function is stored and the back stack is popped to main, which stays because
                    // inclusive is false.
                    if (fragment != null) {
                        fragment.openFunction(toFunction)
                    } else {
                        WifiFragment.setPendingFunction(toFunction)
                        Navigation.findNavController(this, R.id.test_nav_host_fragment).popBackStack(R.id.main, false)
                    }
                }
            }
            5 -> {
                AutoLaunchHelper.handleAutoLaunch()
            }
        }
    }

}
