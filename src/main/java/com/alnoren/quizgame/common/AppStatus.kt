/*
 * Defines a single app status, Ready, and a wrapper whose peekContent returns the same value on
 * every call.
 */
package com.alnoren.quizgame.common

sealed class AppStatus {
    /** The user is loaded. */
    object Ready : AppStatus()
}

/**
 * Wraps a value handed out through LiveData.
 */
class Event<T>(private val content: T) {
    fun peekContent(): T = content
}
