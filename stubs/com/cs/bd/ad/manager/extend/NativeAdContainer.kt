/*
 * Stand-in for the ad SDK's native ad container: a plain FrameLayout.
 */
package com.cs.bd.ad.manager.extend

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NativeAdContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
