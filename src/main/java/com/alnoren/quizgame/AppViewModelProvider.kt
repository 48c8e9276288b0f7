/*
 * Holds one ViewModelStore for the process, so every get() of the same class returns the same
 * instance. NewInstanceFactory creates that instance through its no-argument constructor.
 */
package com.alnoren.quizgame

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

/**
 * App-wide view models: one instance of each for the whole process.
 */
object AppViewModelProvider {

    internal val store = ViewModelStore()

    private val provider = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())

    fun getProvider(): ViewModelProvider = provider
}
