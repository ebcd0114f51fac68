/*
 * Keeps the suggestion settings in a preference file: an on/off flag and a preset name.
 * preferences turns these into the preset's times, or null when the flag is off. A missing flag
 * counts as on and a missing name as DAYTIME.
 */
package unnamed

import android.content.Context
import java.io.File
import java.time.LocalTime
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Preset of preferred reminder times, stored by name.
enum class SettingValue(vararg hours: Int) {
    MORNING(9), DAYTIME(9, 13, 17), EVENING(18, 21);

    /**
     * Whole hours, e.g. DAYTIME gives 09:00, 13:00 and 17:00.
     */
    val slots: List<LocalTime> = hours.map { LocalTime.of(it, 0) }
}

class SettingsRepository(context: Context) {
    private val store = PreferenceStore(File(context.filesDir, "settings.preferences"))

    // The preferred time slots of the chosen preset, or null while suggestions are off.
    val preferences: Flow<List<LocalTime>?> = store.data.map { prefs ->
        if (prefs[ENABLED] == false) null
        else SettingValue.valueOf(prefs[Commons.SETTING_KEY] ?: SettingValue.DAYTIME.name).slots
    }

    fun setEnabled(enabled: Boolean, cont: Continuation<Any?>): Any? =
        startIn(cont) { store.edit { it[ENABLED] = enabled } }

    @Suppress("UNCHECKED_CAST")
    suspend fun setValue(value: SettingValue) = store.edit(BackupReader(value, null, 4) as suspend (MutablePreferences) -> Unit)

    private companion object {
        val ENABLED = PreferenceKey<Boolean>("enabled")
    }
}
