/*
 * Binding for the new-user sign-reward dialog layout. It looks up every view once, in the
 * constructor, and groups the seven day cells under layoutSignItems. It then wires the close,
 * receive and extra-reward views to a ClickHandler. It binds no variables, so the data binding
 * hooks report nothing and do nothing.
 */
package com.alnoren.quizgame.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.cs.bd.ad.manager.extend.NativeAdContainer
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRewardDialog
import com.szry.larkwifiassistant.R

/**
 * Written by hand in place of the data binding compiler's output for new_user_sign_reward_dialog.
 */
class NewUserSignRewardDialogBinding(component: DataBindingComponent?, root: View) :
    ViewDataBinding(component, root, 0) {

    /**
     * Each lookup runs during construction. A view missing from the layout fails here, when the
     * non-null property is assigned, not at its first use.
     */
    val imageViewActivityClose: ImageView = root.findViewById(R.id.image_view_activity_close)
    val textViewSignRewardTitle: TextView = root.findViewById(R.id.text_view_sign_reward_title)
    val layoutSignItems = SignItems(root.findViewById(R.id.layout_sign_items))
    val buttonSignRewardReceive: TextView = root.findViewById(R.id.button_sign_reward_receive)
    val buttonSignRewardExtraReward: TextView = root.findViewById(R.id.button_sign_reward_extra_reward)
    val containerSignRewardAd: NativeAdContainer = root.findViewById(R.id.container_sign_reward_ad)

    class SignItems(root: View) {
        val signDay1: TextView = root.findViewById(R.id.sign_day_1)
        val signDay2: TextView = root.findViewById(R.id.sign_day_2)
        val signDay3: TextView = root.findViewById(R.id.sign_day_3)
        val signDay4: TextView = root.findViewById(R.id.sign_day_4)
        val signDay5: TextView = root.findViewById(R.id.sign_day_5)
        val signDay6: TextView = root.findViewById(R.id.sign_day_6)
        val signDay7: TextView = root.findViewById(R.id.sign_day_7)
    }

    /**
     * Replaces any earlier listeners on these views; each click calls the handler given in the
     * last call.
     */
    fun setClickHandler(handler: NewUserSignRewardDialog.ClickHandler) {
        imageViewActivityClose.setOnClickListener { handler.onCloseClick() }
        buttonSignRewardReceive.setOnClickListener { handler.onReceiveClick() }
        buttonSignRewardExtraReward.setOnClickListener { handler.onExtraRewardClick() }
    }

    /**
     * With no observable fields or variables, no change is ever reported and setVariable accepts
     * no id.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun executeBindings() {
    }

    override fun invalidateAll() {
    }

    override fun hasPendingBindings(): Boolean = false
}
