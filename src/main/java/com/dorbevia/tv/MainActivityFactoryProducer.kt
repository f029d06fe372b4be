/*
 * Supplies the activity's default ViewModelProvider factory each time it is invoked, as a plain
 * function object.
 */
package com.dorbevia.tv

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MainActivityFactoryProducer(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
