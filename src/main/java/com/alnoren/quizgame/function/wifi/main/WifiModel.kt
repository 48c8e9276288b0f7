/*
 * Holds the Wi-Fi screen's state as two observable values, the current status object and the scan
 * result list. register computes both, then subscribes to WifiStateManager, whose callbacks
 * recompute the status or reload the list; unregister must be called to drop that subscription.
 * Status writes go through postValue into a LiveData that drops repeats, so observers see only
 * changes.
 */
package com.alnoren.quizgame.function.wifi.main

import android.content.Context
import android.location.LocationManager
import android.net.wifi.ScanResult
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.common.AppContext
import com.alnoren.quizgame.function.wifi.WifiStateManager
import com.alnoren.quizgame.utils.WifiUtil

class WifiModel : ViewModel() {


    // Dispatches the first value, then only values that differ from the current one.
    private class DistinctLiveData<T>(data: T) : MutableLiveData<T>(data) {

        private var init = true

        override fun setValue(value: T?) {
            // Passes the first write, a null replacing a non-null, or a non-null unequal to the
            // current value; since status values are singleton objects, posting
            // ConnectedWifiStatus twice notifies observers once.
            if (init || value == null && super.getValue() != null || value != null && value != getValue()) {
                init = false
                super.setValue(value)
            }
        }

    }


    /**
     * Starts as NoNetworkWifiStatus until updateStatus posts the real state.
     */
    private val statusLiveData: DistinctLiveData<WifiStatus> = DistinctLiveData(NoNetworkWifiStatus)

    val status: MutableLiveData<WifiStatus>
        get() = statusLiveData

    private val scanResultsLiveData: MutableLiveData<List<ScanResult>> = MutableLiveData(ArrayList())

    val scanResults: MutableLiveData<List<ScanResult>>
        get() = scanResultsLiveData

    private val stateListener: WifiStateManager.WifiStateListener = object : WifiStateManager.WifiStateListener {
        override fun onWifiChanged() {
            updateStatus()
        }

        override fun onWifiEnabled() {
            updateStatus()
            loadScanResultsIfNeeded()
        }

        override fun onWifiDisabled() {
            statusLiveData.postValue(WifiDisabledStatus)
            loadScanResultsIfNeeded()
        }

        override fun onLocationDenied() {
            statusLiveData.postValue(LocationDeniedStatus)
        }

        override fun onScanResultsChanged() {
            loadScanResults()
        }
    }

    /**
     * Records the list, then moves the first entry whose SSID matches the connected one to index
     * 0; the list stays unchanged when not connected, when the SSID is empty or when nothing
     * matches.
     */
    private fun moveConnectedFirst(list: MutableList<ScanResult>) {
        WifiUtil.recordScanResults(list)
        if (!WifiUtil.isWifiConnected()) {
            return
        }
        val connectedSsid = WifiUtil.getConnectedSsid()
        if (connectedSsid.isEmpty()) {
            return
        }
        val iterator: Iterator<ScanResult> = list.iterator()
        var item: ScanResult
        do {
            if (!iterator.hasNext()) {
                return
            }
            item = iterator.next()
        } while (item.SSID != connectedSsid)
        list.remove(item)
        list.add(0, item)
    }

    private fun loadScanResults() {
        val scanResults = WifiUtil.fetchScanResults()
        WifiUtil.filterScanResults(scanResults)
        moveConnectedFirst(scanResults)
        // Assigning value calls setValue, which LiveData requires on the main thread.
        scanResultsLiveData.value = scanResults
    }

    fun hasLocationPermission(): Boolean {
        return !WifiUtil.isLocationDenied()
    }

    fun isLocationEnabled(gpsOnly: Boolean = true): Boolean {
        val locationManager = AppContext.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val netProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // GPS alone decides by default; with gpsOnly false, GPS off and network on still gives
        // true.
        return gpsProvider || !gpsOnly && netProvider
    }

    fun loadScanResultsIfNeeded() {
        if (!WifiUtil.hasCachedResults()) {
            loadScanResults()
        }
    }

    /**
     * Loads state before adding the listener, so observers get a value even if no callback ever
     * fires.
     */
    fun register() {
        updateStatus()
        loadScanResultsIfNeeded()
        WifiStateManager.ListenerRegistry.add(stateListener)
    }

    fun unregister() {
        WifiStateManager.ListenerRegistry.remove(stateListener)
    }

    /**
     * Checks in priority order; a connection without location permission or enabled GPS is shown
     * as NoInternetWifiStatus rather than connected.
     */
    fun updateStatus() {
        val status: WifiStatus = if (WifiUtil.isWifiConnected()) {
            if (hasLocationPermission() && isLocationEnabled()) {
                ConnectedWifiStatus
            } else {
                NoInternetWifiStatus
            }
        } else if (WifiUtil.isWifiDisabled()) {
            WifiDisabledStatus
        } else if (WifiUtil.isLocationDenied()) {
            LocationDeniedStatus
        } else {
            NoNetworkWifiStatus
        }
        statusLiveData.postValue(status)
    }
}
