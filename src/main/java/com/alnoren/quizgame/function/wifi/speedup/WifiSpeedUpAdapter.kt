/*
 * Binds a list of speed-up steps into rows, each showing a title, a description and a running or
 * finished state. The adapter keeps no copy of the list. The row count and content come straight
 * from the shared list, and Item.isFinished is the only mutable value.
 */
package com.alnoren.quizgame.function.wifi.speedup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.szry.larkwifiassistant.R

/**
 * The list is held by reference; the owner changes it and sends the matching notify call.
 */
class WifiSpeedUpAdapter(private val itemList: List<Item>) :
    RecyclerView.Adapter<WifiSpeedUpAdapter.SpeedUpHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedUpHolder =
        SpeedUpHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_speed_up, parent, false))

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: SpeedUpHolder, position: Int) {
        holder.bind(itemList[position])
    }

    class SpeedUpHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title = itemView.findViewById<TextView>(R.id.tv_step_title)
        private val des = itemView.findViewById<TextView>(R.id.tv_step_des)
        private val state = itemView.findViewById<TextView>(R.id.tv_step_state)

        fun bind(item: Item) {
            title.setText(item.title)
            des.setText(item.des)
            // Both the text and the selected state are set on every bind, so a recycled row never
            // keeps a previous step's state.
            state.setText(if (item.isFinished) R.string.speed_up_step_finished else R.string.speed_up_step_running)
            state.isSelected = item.isFinished
        }
    }

    /**
     * title and des are string resource ids.
     */
    class Item(val title: Int, val des: Int) {
        /**
         * Starts false; the owner sets it and notifies the adapter so the row is bound again.
         */
        var isFinished = false
    }
}
