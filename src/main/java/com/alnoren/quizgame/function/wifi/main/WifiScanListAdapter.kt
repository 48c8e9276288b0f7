/*
 * Shows scan results in a RecyclerView, one row per ScanResult with its SSID and a signal icon,
 * highlighting the row of the connected network. Row and info-icon taps are forwarded to the
 * optional listener with the position and item. The adapter keeps the given list by reference, so
 * after the list changes the caller must notify the adapter itself.
 */
package com.alnoren.quizgame.function.wifi.main

import android.graphics.Color
import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.utils.WifiUtil
import com.szry.larkwifiassistant.R

class WifiScanListAdapter(private val itemList: List<ScanResult>) : RecyclerView.Adapter<WifiScanListAdapter.WifiScanListHolder>() {

    /**
     * Returns null for any index outside the list, such as RecyclerView.NO_POSITION (-1) reported
     * by a holder not bound to a row.
     */
    private fun getItemOrNull(index: Int): ScanResult? {
        return if (index < 0 || itemList.size <= index) null else itemList[index]
    }

    override fun onBindViewHolder(holder: WifiScanListHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiScanListHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val holder = WifiScanListHolder(layoutInflater.inflate(R.layout.item_wifi, parent, false))

        // Click handlers are set once per holder and read the position at tap time, so recycled
        // holders report their current row.
        holder.itemView.setOnClickListener {
            val position = holder.adapterPosition
            val scanResult = getItemOrNull(position)
            if (scanResult != null) {
                listener?.onItemClick(position, scanResult)
            }
        }

        holder.infoIcon.setOnClickListener {
            val position = holder.adapterPosition
            val scanResult = getItemOrNull(position)
            if (scanResult != null) {
                listener?.onInfoClick(position, scanResult)
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    interface OnWifiItemClickListener {
        fun onItemClick(position: Int, scanResult: ScanResult)

        fun onInfoClick(position: Int, scanResult: ScanResult)
    }

    class WifiScanListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {

            private val highlightColor = Color.parseColor("#02C3FF")
            private val normalColor = Color.parseColor("#002733")

        }


        private val signalIcon = itemView.findViewById<ImageView>(R.id.iv_wifi_strength)
        private val ssidText = itemView.findViewById<TextView>(R.id.tv_wifi_ssid)
        val infoIcon : ImageView = itemView.findViewById(R.id.iv_wifi_info)

        fun bind(data: ScanResult) {
            val signalLevel = WifiUtil.getSignalLevel(data)
            // The empty check keeps a network with a blank SSID from being marked when the
            // connected SSID is also empty.
            val isConnectedWifi = data.SSID.isNotEmpty() && data.SSID == WifiUtil.getConnectedSsid()

            ssidText.text = data.SSID
            ssidText.setTextColor(
                if (isConnectedWifi) {
                    highlightColor
                } else {
                    normalColor
                }
            )

            // Ranges share their edges and the first match wins: 75 maps to the full icon, 60 and
            // 50 to the 75 icon; anything below 25 or above 100 falls to the lowest icon.
            signalIcon.also {
                it.setImageResource(
                    if (75 <= signalLevel && 100 >= signalLevel) {
                        R.drawable.icon_wifi_strength_100
                    } else if (50 <= signalLevel && 75 >= signalLevel) {
                        R.drawable.icon_wifi_strength_75
                    } else if (25 <= signalLevel && 50 >= signalLevel) {
                        R.drawable.icon_wifi_strength_50
                    } else {
                        R.drawable.icon_wifi_strength_25
                    }
                )
                // Recycled holders keep their filter, so non-connected rows reset it with
                // transparent.
                it.setColorFilter(if (isConnectedWifi) highlightColor else Color.TRANSPARENT)
            }

        }

    }

    /**
     * Taps do nothing while this is null.
     */
    var listener: OnWifiItemClickListener? = null

}
