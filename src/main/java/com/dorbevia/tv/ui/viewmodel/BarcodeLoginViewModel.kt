/*
 * Runs a TV sign-in handshake through a Firestore session document: on creation it makes a random
 * session id, publishes a login URL embedding it, and writes the document with status waiting.
 * Once that write succeeds it listens on the document, and when an idToken field appears it signs
 * in to Firebase Auth with it as a custom token. Results reach the UI through loginState, which
 * starts Waiting and ends in Success or Error; the listener is removed on success or when the
 * ViewModel is cleared.
 */
package com.dorbevia.tv.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BarcodeLoginViewModel : ViewModel() {

    /**
     * Null until the coroutine in generateSession sets it, so observers must handle a missing URL.
     */
    private val _loginUrl = MutableStateFlow<String?>(null)
    val loginUrl: StateFlow<String?> = _loginUrl.asStateFlow()

    private val _loginState = MutableStateFlow<LoginState>(LoginState.Waiting)
    val loginState: StateFlow<LoginState> = _loginState.asStateFlow()

    /**
     * Set only after the session write succeeds; before that it is null, and onCleared's remove
     * does nothing.
     */
    private var listenerRegistration: ListenerRegistration? = null

    init {
        generateSession()
    }

    private fun generateSession() {
        viewModelScope.launch {
            val sessionId = UUID.randomUUID().toString()
            _loginUrl.value = "https://tvlogin.example/auth/tv/$sessionId/signin"

            FirebaseFirestore.getInstance()
                .collection("sessions")
                .document(sessionId)
                .set(mapOf("status" to "waiting"))
                .addOnSuccessListener {
                    // A screen closed before the write completes gets no listener.
                    if (viewModelScope.isActive) startListening(sessionId)
                }
                .addOnFailureListener {
                    _loginState.value = LoginState.Error("Could not create login session.")
                }
        }
    }

    private fun startListening(sessionId: String) {
        val docRef = FirebaseFirestore.getInstance()
            .collection("sessions")
            .document(sessionId)

        listenerRegistration = docRef.addSnapshotListener { snapshot, error ->
            if (error != null) {
                _loginState.value = LoginState.Error(error.message ?: "Firestore listener error.")
                return@addSnapshotListener
            }

            // Snapshots without a non-empty idToken, such as the first waiting state, are ignored.
            val idToken = snapshot?.getString("idToken")
            if (!idToken.isNullOrEmpty()) {
                Log.d("FirebaseAuth", "Retrieved ID token")
                // Each snapshot carrying a token calls this again until a successful sign-in
                // removes the listener.
                signInWithToken(idToken)
            }
        }
    }

    private fun signInWithToken(idToken: String) {
        FirebaseAuth.getInstance()
            .signInWithCustomToken(idToken)
            .addOnSuccessListener {
                _loginState.value = LoginState.Success
                listenerRegistration?.remove()
            }
            .addOnFailureListener { e ->
                _loginState.value = LoginState.Error(
                    e.message ?: "Failed to sign in with token."
                )
            }
    }

    override fun onCleared() {
        super.onCleared()
        listenerRegistration?.remove()
    }
}
