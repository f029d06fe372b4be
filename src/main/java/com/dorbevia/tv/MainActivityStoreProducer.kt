/*
 * Returns the activity's own ViewModelStore on each call, so ViewModels resolved through it are
 * scoped to that activity.
 */
package com.dorbevia.tv

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
