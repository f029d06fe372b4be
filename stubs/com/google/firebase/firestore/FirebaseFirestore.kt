// Stand-in for Cloud Firestore (a server, not on this machine): an in-memory document store shared by
// the process, keyed by document path. Tasks complete at once; their callbacks, and every snapshot a
// listener hears, reach the main thread, as Firestore's do.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson

annotation class IgnoreExtraProperties

/**
 * Marks nothing here; Firestore fills a null field so annotated with the server's time on write.
 */
annotation class ServerTimestamp

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestore private constructor() {
    internal val documents = mutableMapOf<String, Map<String, Any?>>()
    internal val listeners = mutableMapOf<String, MutableList<EventListener<DocumentSnapshot>>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    private val listeners get() = firestore.listeners.getOrPut(path) { mutableListOf() }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(firestore.documents[path]))

    fun set(data: Map<String, Any?>): Task<Void?> = write(data)

    /**
     * The field name is stored as one literal key; Firestore reads a dotted name as a path into
     * nested maps.
     */
    fun update(field: String, value: Any?): Task<Void?> {
        val data = firestore.documents[path]
            ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
        return write(data + (field to value))
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        listeners += listener
        deliver(listener)
        return ListenerRegistration { listeners -= listener }
    }

    private fun write(data: Map<String, Any?>): Task<Void?> {
        firestore.documents[path] = data
        listeners.toList().forEach(::deliver)
        return Tasks.forResult(null)
    }

    private fun deliver(listener: EventListener<DocumentSnapshot>) {
        val snapshot = DocumentSnapshot(firestore.documents[path])
        Handler(Looper.getMainLooper()).post { if (listener in listeners) listener.onEvent(snapshot, null) }
    }
}

class DocumentSnapshot internal constructor(private val data: Map<String, Any?>?) {
    fun getString(field: String) = data?.get(field) as String?

    fun <T> toObject(valueType: Class<T>): T? = data?.let { Gson().run { fromJson(toJsonTree(it), valueType) } }
}
