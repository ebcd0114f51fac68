// Stand-in for AndroidX DataStore preferences: typed keys, editable preferences and a store
// that keeps them in a file and publishes them as a flow.
package unnamed

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PreferenceKey<T>(@JvmField val name: String)

class MutablePreferences(@JvmField val values: HashMap<String, Any> = HashMap()) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: PreferenceKey<T>): T? = values[key.name] as T?
    operator fun <T : Any> set(key: PreferenceKey<T>, value: T) { values[key.name] = value }
}

class PreferenceStore(private val file: File) {
    private val lock = Mutex()
    private val state = MutableStateFlow(MutablePreferences(read()))
    val data: StateFlow<MutablePreferences> = state

    @Suppress("UNCHECKED_CAST")
    private fun read(): HashMap<String, Any> =
        if (file.exists()) ObjectInputStream(file.inputStream()).use { it.readObject() as HashMap<String, Any> } else HashMap()

    // Edits a copy, writes it to the file, then publishes it.
    suspend fun edit(block: suspend (MutablePreferences) -> Unit) = lock.withLock {
        val copy = MutablePreferences(HashMap(state.value.values))
        block(copy)
        withContext(Dispatchers.IO) { ObjectOutputStream(file.outputStream()).use { it.writeObject(copy.values) } }
        state.value = copy
    }
}
