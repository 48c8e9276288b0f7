/*
 * The main screen wires several sources into one view. Coins come from the user model, and
 * withdraw items refresh the cash-out button. The Wi-Fi status card and scan list come from the
 * process-wide WifiModel, which is registered only while the view exists. From onResume it can
 * open one of three function screens named by a pending value or a navigation argument. Once per
 * fragment instance, it checks whether a new user should get the sign-in reward dialog.
 */
package com.alnoren.quizgame.function.wifi.main

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRewardDialog
import com.alnoren.quizgame.function.quiz.view.TotalCoinCashOutView
import com.alnoren.quizgame.function.user.UserBean
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.utils.WifiUtil
import com.szry.larkwifiassistant.R
import rewardserver.RewardServer

/**
 * The main screen: coins, the Wi-Fi status card, the three functions and the scan list.
 */
class WifiFragment : BaseAppFragment() {

    companion object {
        private const val KEY_TO_FUNCTION = "key_to_function"
        /**
         * Request code matched in onRequestPermissionsResult; any other code is left to the
         * superclass.
         */
        private const val REQUEST_LOCATION = 1

        /** A function to open once the main screen's view exists. */
        private var pendingFunction: String? = null

        /**
         * Static, so it outlives a recreated fragment and wins over the navigation argument at the
         * next onResume.
         */
        fun setPendingFunction(function: String) {
            pendingFunction = function
        }

        fun clearPendingFunction() {
            pendingFunction = null
        }
    }

    private val wifiModel by lazy { AppViewModelProvider.getProvider().get(WifiModel::class.java) }
    private val withdrawViewModel by lazy { AppViewModelProvider.getProvider().get(WithdrawViewModel::class.java) }
    /**
     * The adapter holds this same list, so the observer below refills it in place instead of
     * replacing it.
     */
    private val scanResults = ArrayList<ScanResult>()
    private val scanListAdapter = WifiScanListAdapter(scanResults)
    /**
     * Per fragment instance: once a non-null user has been checked, later user updates and resumes
     * show no dialog.
     */
    private var signRewardChecked = false
    /**
     * A single observer instance, so observing again on every resume with the same owner adds no
     * second registration.
     */
    private val signRewardObserver = Observer<UserBean?> { showSignRewardIfOpen(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wifi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindCoins(view.findViewById(R.id.coin_view))
        wifiModel.status.observe(viewLifecycleOwner) { showStatus(it) }
        scanListAdapter.listener = object : WifiScanListAdapter.OnWifiItemClickListener {
            // A tap on a row opens the system Wi-Fi settings; the info icon shows that network's
            // details.
            override fun onItemClick(position: Int, scanResult: ScanResult) = openWifiSettings()

            override fun onInfoClick(position: Int, scanResult: ScanResult) = showWifiInfo(scanResult)
        }
        view.findViewById<RecyclerView>(R.id.rv_wifi_list).run {
            adapter = scanListAdapter
            layoutManager = LinearLayoutManager(context)
        }
        wifiModel.scanResults.observe(viewLifecycleOwner) {
            scanResults.clear()
            scanResults.addAll(it)
            scanListAdapter.notifyDataSetChanged()
        }
        view.findViewById<View>(R.id.entry_speed_test).setOnClickListener { openFunction("speed_test") }
        view.findViewById<View>(R.id.entry_speed_up).setOnClickListener { openFunction("speed_up") }
        view.findViewById<View>(R.id.entry_security).setOnClickListener { openFunction("security") }
        // Paired with unregister in onDestroyView, so WifiModel stays registered only while this
        // view exists.
        wifiModel.register()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        wifiModel.unregister()
    }

    override fun onResume() {
        super.onResume()
        // Observed from onResume on, so that the splash, shown in the activity's onStart, comes
        // first.
        userViewModel.getUserData().observe(viewLifecycleOwner, signRewardObserver)
        // From onResume, when MainActivity has added its key_to_function argument to the graph.
        openFunctionOnce()
    }

    /**
     * Opens speed_test, speed_up or security; other names open nothing.
     */
    fun openFunction(function: String) {
        when (function) {
            "speed_test" -> navigateTo(R.id.speed_test, null)
            "speed_up" -> navigateTo(R.id.speed_up, null)
            "security" -> navigateTo(R.id.security, null)
        }
    }

    /** The pending function, else the key_to_function argument, is opened and then cleared. */
    private fun openFunctionOnce() {
        // The pending function comes first, then this fragment's argument, then the graph's
        // default value. With none of them it returns without navigating.
        val graph = NavHostFragment.findNavController(this).graph
        val function = pendingFunction ?: arguments?.getString(KEY_TO_FUNCTION)
            ?: graph.arguments[KEY_TO_FUNCTION]?.defaultValue as? String ?: return
        // All three sources are cleared before navigating, so returning to this screen and
        // resuming does not reopen the function.
        clearPendingFunction()
        arguments?.remove(KEY_TO_FUNCTION)
        graph.removeArgument(KEY_TO_FUNCTION)
        openFunction(function)
    }

    private fun bindCoins(coinView: TotalCoinCashOutView) {
        userViewModel.getUserData().observe(viewLifecycleOwner) { user ->
            val coinInfoData = user?.coinInfoData
            // A null user, as after logoutDirectly, blanks the balance.
            if (coinInfoData == null) {
                coinView.setCoinBalance(null)
            } else {
                // From then on, the balance follows that user's own coin LiveData.
                coinInfoData.observe(viewLifecycleOwner) { coinView.setCoinBalance(it?.existingCoin) }
            }
        }
        // Any change to the withdraw items refreshes the cash-out button.
        withdrawViewModel.getWithdrawItems().observe(viewLifecycleOwner) { coinView.updateCashOutButton() }
    }

    private fun showStatus(status: WifiStatus) {
        val view = requireView()
        view.findViewById<ImageView>(R.id.iv_status_icon).setImageResource(status.icon)
        view.findViewById<TextView>(R.id.tv_status_title).text = status.title
        view.findViewById<TextView>(R.id.tv_status_info).text = status.info
        view.findViewById<TextView>(R.id.tv_status_hint).run {
            text = status.hint
            // An empty hint hides the line, as for Wi-Fi turned off.
            visibility = if (status.hint.isEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_status_action).run {
            text = status.actionText
            visibility = if (status.needsAction) View.VISIBLE else View.GONE
            setOnClickListener {
                // The status captured when the card was drawn picks the action. Location denied
                // asks for permission; every other status opens Wi-Fi settings.
                if (status == LocationDeniedStatus) requestLocationPermission() else openWifiSettings()
            }
        }
    }

    private fun openWifiSettings() {
        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    @Suppress("DEPRECATION")
    private fun requestLocationPermission() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_LOCATION) {
            // Runs for a grant and a denial alike, refreshing the status and the scan results.
            wifiModel.updateStatus()
            wifiModel.loadScanResultsIfNeeded()
        }
    }

    private fun showWifiInfo(scanResult: ScanResult) {
        // The first match in the order WPA3, WPA2, WPA, WEP names the security. So
        // "[WPA2-PSK-CCMP]" shows WPA2, not WPA, and with no match the network shows as open.
        val security = listOf("WPA3", "WPA2", "WPA", "WEP").firstOrNull { scanResult.capabilities?.contains(it) == true }
            ?: getString(R.string.wifi_security_open)
        AlertDialog.Builder(requireContext())
            .setTitle(scanResult.SSID)
            .setMessage(getString(R.string.wifi_info_detail, WifiUtil.getSignalLevel(scanResult), security))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * A new user whose sign-in today is open gets the sign-in reward dialog after the splash.
     */
    private fun showSignRewardIfOpen(user: UserBean?) {
        // Returns before setting the flag when the user is null, so the check waits for the first
        // loaded user.
        if (signRewardChecked || user == null) {
            return
        }
        signRewardChecked = true
        val signInfo = RewardServer.getSignInInfo(user.serverUserId)
        // today indexes both lists. A user who is not new, or has already signed today, ends the
        // check for good, since the flag is already set.
        if (!user.isNewUser || signInfo.signed[signInfo.today]) {
            return
        }
        val activity = requireActivity() as MainActivity
        // The dialog gets today's coin count, e.g. coins[2] when today is 2, and no callback.
        activity.runAfterSplash {
            // A tag of its own: an exclusive dialog would keep a later splash of the activity's tag
            // from showing.
            NewUserSignRewardDialog(activity, activity.dialogTag + "_sign", user.serverUserId,
                signInfo.coins[signInfo.today], signInfo, null).showDialog()
        }
    }
}
