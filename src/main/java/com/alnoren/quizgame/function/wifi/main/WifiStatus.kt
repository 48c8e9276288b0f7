/*
 * Declares the values a Wi-Fi status card reads: connection state, title, icon resource, hint,
 * action and info text.
 */
package com.alnoren.quizgame.function.wifi.main

/**
 * What the status card shows.
 */
interface WifiStatus {
    val connected: Boolean
    val title: String
    val active: Boolean
    val icon: Int
    val hint: String
    val needsAction: Boolean
    val actionText: String
    val info: String
}
