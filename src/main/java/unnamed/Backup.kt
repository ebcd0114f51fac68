/*
 * Holds the backup format and the restore flow. BackupData pairs reminders with their actions.
 * BackupViewModel launches restores and the suggestions toggle in its own scope, and
 * clearBeforeRestore empties both tables. The Legacy classes mirror an older note-based JSON, and
 * LegacyConverter turns its date text and repeat names into LocalDateTime and Recurrence.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Serialized under the keys reminders and extras. The tests read it both plain and
 * gzip-compressed.
 */
@Serializable
data class BackupData(val reminders: List<Occurrence>, val extras: List<TimedEntry>)

// Reads backups through BackupReader label 0 (ReadBackupBlock).
class BackupRestore(@JvmField val context: Context, @JvmField val json: Json)

typealias ReadBackupBlock = BackupReader

class BackupViewModel(
    @JvmField val reader: BackupRestore,
    @JvmField val repository: EventOccurrenceSync,
    @JvmField val scheduler: ReminderScheduler,
    @JvmField val settings: SettingsRepository,
) : BaseViewModel() {
    // A restore that fails (a missing file, or one that is not a backup) is logged, not thrown to the thread.
    fun restore(uri: Uri, clear: Boolean) = Coroutines.launch(StateUtils.scopeOf(this),
        CoroutineExceptionHandler { _, e -> Log.w("BackupAndRestore", "Restore failed", e) }, null, UriLoader(this, uri, clear, null), 2)

    /**
     * Runs in the view model's scope with no exception handler. The tests show that false makes
     * SettingsRepository.preferences emit null.
     */
    fun setEnabled(enabled: Boolean) =
        Coroutines.launch(StateUtils.scopeOf(this), null, null, ClipboardCopier(this, enabled, null, 0), 3)

    companion object {
        // Removes every reminder action and reminder.
        @JvmStatic
        fun clearBeforeRestore(viewModel: BackupViewModel, cont: Continuation<Any?>): Any? = startIn(cont) {
            // Actions go first, then reminders, so at no point is an action left whose reminder is
            // already gone.
            viewModel.repository.store.deleteAll()
            viewModel.repository.source.deleteAll()
        }
    }
}

@Serializable
data class LegacyDateTime(@JvmField val dateTime: String? = null, @JvmField val repeat: String? = null, @JvmField val interval: Int = 1)

@Serializable
data class LegacyReminder(@JvmField val firstTime: String? = null, @JvmField val finalTime: String? = null, @JvmField val action: String? = null)

@Serializable
data class LegacyNote(
    @JvmField val title: String,
    @JvmField val description: String? = null,
    @JvmField val dateTimes: List<LegacyDateTime> = emptyList(),
    @JvmField val reminders: List<LegacyReminder>? = null,
)

object LegacyConverter {
    @JvmField val FORMATTER: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

    @JvmStatic
    fun parseDateTime(text: String?): LocalDateTime? = try {
        text?.let { LocalDateTime.parse(it, FORMATTER) }
    } catch (e: Exception) {
        Log.w("DataConverter", "Unable to parse date time: $text", e)
        null
    }

    // "minute", "hour", "day", "week", "month" or "year" repeats at the entry's interval; anything else does not repeat.
    @JvmStatic
    fun toRecurrence(entry: LegacyDateTime): Recurrence? {
        // Lowercasing makes "Week" and "WEEK" match as well. A null repeat falls to else and gives
        // null.
        val frequency = when (entry.repeat?.lowercase()) {
            "minute" -> Frequency.MINUTE
            "hour" -> Frequency.HOURLY
            "day" -> Frequency.DAILY
            "week" -> Frequency.WEEKLY
            "month" -> Frequency.MONTHLY
            "year" -> Frequency.YEARLY
            else -> return null
        }
        // The interval is kept as given, even 0 or negative; Occurrence.nextAfter treats anything
        // below 1 as 1.
        return Recurrence(frequency, entry.interval)
    }
}
