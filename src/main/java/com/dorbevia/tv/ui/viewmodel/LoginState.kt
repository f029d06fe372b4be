/*
 * The three login outcomes shown by the UI; only Error carries a message.
 */
package com.dorbevia.tv.ui.viewmodel

sealed class LoginState {
    object Waiting : LoginState()
    object Success : LoginState()
    data class Error(val message: String) : LoginState()
}
