// Stand-in for Firebase Authentication (a sign-in service, not rebuilt here): one signed-in user per
// process. A custom token is read as the JWT it is: the user's uid, and email if given, come from its
// payload; its signature is not checked.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import java.util.Base64

class FirebaseUser internal constructor(val uid: String, val email: String?) {
    val photoUrl: Uri? = null
}

class AuthResult internal constructor()

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = mutableListOf<AuthStateListener>()

    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun signOut() = setUser(null)

    /**
     * Signs in before returning, telling listeners at once, and hands back a finished task;
     * Firebase sends the token to its server and completes the task later.
     */
    fun signInWithCustomToken(token: String): Task<AuthResult> {
        val user = try {
            val payload = JsonParser.parseString(String(Base64.getUrlDecoder().decode(token.split('.')[1]))).asJsonObject
            FirebaseUser(payload["uid"].asString, payload["email"]?.asString)
        } catch (e: Exception) {
            return Tasks.forException(IllegalArgumentException("The custom token format is incorrect.", e))
        }
        setUser(user)
        return Tasks.forResult(AuthResult())
    }

    private fun setUser(user: FirebaseUser?) {
        currentUser = user
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
