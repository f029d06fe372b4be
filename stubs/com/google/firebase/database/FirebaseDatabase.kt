// Stand-in for Firebase Realtime Database (a server, not on this machine): one in-memory JSON tree per
// database URL, shared by the process; lists are stored as children keyed "0", "1", ... as there.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {
    internal var root: Any? = null

    fun getReference(path: String) = DatabaseReference(this, path.split('/').filter { it.isNotEmpty() })

    companion object {
        private val instances = mutableMapOf<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(url: String) = instances.getOrPut(url) { FirebaseDatabase() }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun get(): Task<DataSnapshot> = Tasks.forResult(DataSnapshot(path.fold(database.root) { node, key -> (node as? Map<*, *>)?.get(key) }))

    fun setValue(value: Any?): Task<Void?> {
        database.root = put(database.root, path, tree(value))
        return Tasks.forResult(null)
    }

    private fun put(node: Any?, keys: List<String>, value: Any?): Any? {
        if (keys.isEmpty()) return value
        val children = LinkedHashMap((node as? Map<*, *>).orEmpty())
        children[keys[0]] = put(children[keys[0]], keys.drop(1), value)
        return children
    }

    private fun tree(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associate { (key, child) -> key.toString() to tree(child) }
        is List<*> -> value.withIndex().associate { (index, child) -> index.toString() to tree(child) }
        else -> value
    }
}

class DataSnapshot internal constructor(private val value: Any?) {
    val children: Iterable<DataSnapshot> get() = (value as? Map<*, *>)?.values.orEmpty().map(::DataSnapshot)

    fun child(path: String) = DataSnapshot((value as? Map<*, *>)?.get(path))

    /**
     * A plain cast: Firebase maps the value into the requested class and returns whole numbers as
     * Long, while here any mismatch throws ClassCastException.
     */
    fun <T> getValue(valueType: Class<T>): T? = valueType.cast(value)
}
