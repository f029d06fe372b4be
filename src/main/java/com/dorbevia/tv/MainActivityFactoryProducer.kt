package com.dorbevia.tv

import androidx.activity.ComponentActivity

class MainActivityFactoryProducer(private val activity: ComponentActivity) :
    () -> androidx.lifecycle.ViewModelProvider.Factory {
    /**
     * Reads the activity's default factory on every call rather than caching it.
     */
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
