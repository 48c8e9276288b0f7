/*
 * Shows the tip rows of the security check in a RecyclerView. Each row displays its text plus
 * either a running animation for the current step or a stopped frame under a mask for finished
 * steps. The host screen owns and mutates the list, then tells this adapter what changed through
 * notify calls.
 */
package com.alnoren.quizgame.function.wifi.security

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.szry.larkwifiassistant.R

class WifiSecurityAdapter(private val itemList: List<SecurityTips>) :
    RecyclerView.Adapter<WifiSecurityAdapter.WifiSecurityHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiSecurityHolder {
        return WifiSecurityHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wifi_security_tips, parent, false)
        )
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: WifiSecurityHolder, position: Int) {
        holder.bind(itemList[position])
    }


    class WifiSecurityHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val tipsName = itemView.findViewById<TextView>(R.id.tv_tips_name)
        private val runningAnim = itemView.findViewById<LottieAnimationView>(R.id.lav_running)
        private val maskView: View = itemView.findViewById(R.id.v_tips_mask)
        /**
         * Every branch sets the animation and the mask, because recycled holders may still carry
         * state from another row.
         */
        fun bind(data: SecurityTips) {
            tipsName.setText(data.tipsName)
            if (data.done) {
                runningAnim.cancelAnimation()
                // Frame 24 is the end of the 0–24 range played while running, so a finished row
                // rests on its last frame.
                runningAnim.setMinAndMaxFrame(24, 24)
                maskView.visibility = View.VISIBLE
            } else {
                runningAnim.playAnimation()
                runningAnim.setMinAndMaxFrame(0, 24)
                maskView.visibility = View.GONE
            }
        }

    }

    /**
     * tipsName is a string resource id passed to setText. done starts false, and the host sets it
     * to true when a later tip is added.
     */
    data class SecurityTips(val tipsName: Int, var done: Boolean = false)
}
