/*
 * Stores reminders and their actions in two SQLite tables. ReminderOpenDelegate creates them, and
 * DaoCreator picks a DAO by kind. Each DAO runs its statements inside db.write for the table it
 * changes, or inside db.read, and takes its flows from db.tracker per table. Times are ISO text,
 * recurrences JSON text and action types enum names. Full reads and bulk deletes go through
 * MultiActionFunction kinds.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

// The app's database code: schema, DAOs of the two tables and their converters.

class ReminderOpenDelegate(db: BaseDatabase) : OpenDelegate(1) {
    override fun createAllTables(connection: SqlConnection) {
        // IF NOT EXISTS lets this run on a database that already has the tables. Actions are keyed
        // by reminder and original time, so each occurrence holds at most one action.
        connection.exec("CREATE TABLE IF NOT EXISTS reminders (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "title TEXT NOT NULL, description TEXT, startDateTime TEXT, recurrence TEXT)")
        connection.exec("CREATE TABLE IF NOT EXISTS reminder_actions (reminderId INTEGER NOT NULL, " +
            "originalScheduledTime TEXT NOT NULL, type TEXT NOT NULL, rescheduledTime TEXT, " +
            "PRIMARY KEY(reminderId, originalScheduledTime))")
    }
}

object ReminderConverters {
    /**
     * valueOf throws IllegalArgumentException for a name that is not an EntryStatus.
     */
    @JvmStatic fun toActionType(name: String) = EntryStatus.valueOf(name)
    @JvmStatic fun fromActionType(type: EntryStatus) = type.name
}

// Kind 1 builds the reminders DAO, kind 0 the actions DAO.
class DaoCreator(private val db: BaseDatabase, private val kind: Int) : () -> Any {
    override fun invoke(): Any = if (kind == 1) ReminderDao(db) else ReminderActionDao(db)
}

interface EntrySource {
    fun flow(): Flow<List<Occurrence>>
    suspend fun upsert(o: Occurrence): Long
    suspend fun update(o: Occurrence)
    suspend fun cancel(id: Long)
    suspend fun fetchEntries(id: Long): Occurrence?
    suspend fun deleteAll()
}

interface EntryStore {
    fun flow(): Flow<List<TimedEntry>>
    suspend fun save(e: TimedEntry)
    suspend fun delete(e: TimedEntry)
    suspend fun deleteAll()
}

private const val REMINDERS = "reminders"
private const val ACTIONS = "reminder_actions"

// Binds Long, String or null arguments in order and runs the statement once.
private fun SqlConnection.exec(sql: String, vararg args: Any?) = prepare(sql).use { s ->
    args.forEachIndexed { i, a ->
        when (a) { null -> s.bindNull(i + 1); is Long -> s.bindLong(i + 1, a); else -> s.bindText(i + 1, a as String) }
    }
    // Placeholders are 1-based, hence i + 1. Any type other than null or Long is cast to String,
    // so ids and other numbers must be passed as Long.
    s.step()
}

private fun time(t: java.time.LocalDateTime?) = Converters.fromLocalDateTime(t)
/**
 * A null rule is stored as NULL. Otherwise the rule is written as JSON text, and the default Json
 * leaves out fields still at their defaults, such as interval 1.
 */
private fun json(r: Recurrence?) = r?.let { Json.encodeToString(Recurrence.serializer(), it) }

@Suppress("UNCHECKED_CAST")
class ReminderDao(private val db: BaseDatabase) : EntrySource {
    override fun flow() = db.tracker.flow(REMINDERS) { MultiActionFunction(13).invoke(it) as List<Occurrence> }

    // Id 0 inserts a new row; the row's id is returned.
    override suspend fun upsert(o: Occurrence) = db.write(REMINDERS) { c ->
        c.exec("INSERT OR REPLACE INTO reminders (id, title, description, startDateTime, recurrence) " +
            "VALUES (nullif(?, 0), ?, ?, ?, ?)", o.id, o.title, o.description, time(o.start), json(o.rule))
        // nullif turns id 0 into NULL, so AUTOINCREMENT picks a new id; any other id replaces the
        // row holding it. last_insert_rowid is read on the same connection right after, so it
        // gives that row's id.
        c.prepare("SELECT last_insert_rowid()").use { it.step(); it.getLong(0) }
    }

    /**
     * An id with no row changes nothing and raises no error.
     */
    override suspend fun update(o: Occurrence) = db.write(REMINDERS) {
        it.exec("UPDATE reminders SET title = ?, description = ?, startDateTime = ?, recurrence = ? WHERE id = ?",
            o.title, o.description, time(o.start), json(o.rule), o.id)
        Unit
    }

    /**
     * Only the reminder row is deleted; its rows in reminder_actions are not touched here.
     */
    override suspend fun cancel(id: Long) = db.write(REMINDERS) { it.exec("DELETE FROM reminders WHERE id = ?", id); Unit }

    // Read through the full read (MultiActionFunction kind 13), so it has the same columns and checks.
    override suspend fun fetchEntries(id: Long) = db.read { c ->
        (MultiActionFunction(13).invoke(c) as List<Occurrence>).firstOrNull { it.id == id }
    }

    override suspend fun deleteAll() = db.write(REMINDERS) { MultiActionFunction(14).invoke(it); Unit }
}

@Suppress("UNCHECKED_CAST")
class ReminderActionDao(private val db: BaseDatabase) : EntryStore {
    override fun flow() = db.tracker.flow(ACTIONS) { MultiActionFunction(11).invoke(it) as List<TimedEntry> }

    override suspend fun save(e: TimedEntry) = db.write(ACTIONS) {
        // A second save for the same reminder and original time replaces the earlier action.
        it.exec("INSERT OR REPLACE INTO reminder_actions (reminderId, originalScheduledTime, type, rescheduledTime) " +
            "VALUES (?, ?, ?, ?)", e.id, time(e.time), ReminderConverters.fromActionType(e.status), time(e.rescheduledTime))
        Unit
    }

    override suspend fun delete(e: TimedEntry) = db.write(ACTIONS) {
        // The time must match the stored text, which the same toString conversion produces.
        it.exec("DELETE FROM reminder_actions WHERE reminderId = ? AND originalScheduledTime = ?", e.id, time(e.time))
        Unit
    }

    override suspend fun deleteAll() = db.write(ACTIONS) { MultiActionFunction(12).invoke(it); Unit }
}
