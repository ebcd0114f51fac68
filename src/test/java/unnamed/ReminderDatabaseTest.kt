package unnamed

import java.time.DayOfWeek.MONDAY
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.EntryStatus.*

@RunWith(RobolectricTestRunner::class)
class ReminderDatabaseTest {
    // One component built from the application gives the reminder source, the action store and the
    // raw database.
    private val c = AppComponent.of(RuntimeEnvironment.getApplication())
    private val src = c.repository.source
    private val store = c.repository.store
    private val t = LocalDateTime.of(2030, 1, 7, 9, 0)
    // The rule repeats every 2 weeks on Monday.
    private val weekly = Recurrence(Frequency.WEEKLY, 2, setOf(MONDAY))

    @Test
    fun storesRemindersAndActions() = runBlocking {
        val sizes = Channel<Int>(Channel.UNLIMITED)
        // The collector sends the size of each emitted list. On an empty database the first size
        // is 0.
        val job = launch(Dispatchers.IO) { src.flow().collect { sizes.send(it.size) } }
        assertEquals(0, sizes.receive())
        val a = Occurrence(0, "a", null, t, weekly)
        val id = src.upsert(a)
        // An id of 0 makes upsert insert, so each call gets its own new id.
        val id2 = src.upsert(a.copy(title = "b", description = "d", rule = null))
        assertNotEquals(id, id2)
        // The running flow reads again after the writes.
        withTimeout(5000) { while (sizes.receive() != 2) Unit }
        job.cancel()
        // Apart from the generated id, the stored reminder reads back equal to the one written.
        assertEquals(a.copy(id = id), src.fetchEntries(id))

        val moved = a.copy(id = id, start = t.plusDays(1), rule = null)
        src.update(moved)
        // cancel removes the reminder entirely, so fetching it afterwards gives null.
        src.cancel(id2)
        assertEquals(listOf(moved), src.flow().first())
        assertNull(src.fetchEntries(id2))

        val e = TimedEntry(id, t, SNOOZED, t.plusHours(1))
        store.save(e)
        store.save(e.copy(time = t.plusDays(1), status = COMPLETED, rescheduledTime = null))
        // The delete matches only on id and time. The status and rescheduled time it carries
        // differ from the saved row, yet that row goes.
        store.delete(e.copy(time = t.plusDays(1)))
        assertEquals(listOf(e), store.flow().first())
    }

    private fun sql(table: String, vararg lines: String) = runBlocking {
        // The write runs every statement on one connection for the named table, and use closes
        // each prepared statement after its step.
        c.database.write(table) { conn -> lines.forEach { conn.prepare(it).use(SqlStatement::step) } }
    }

    @Test
    fun readsAllRowsAndClearsThem() = runBlocking {
        // The rule column holds JSON with frequency, interval and days, and reading it back
        // decodes it to the same weekly rule.
        sql("reminders", "INSERT INTO reminders VALUES (5, 'w', NULL, '2030-01-07T09:00', " +
            "'{\"frequency\":\"WEEKLY\",\"interval\":2,\"days\":[\"MONDAY\"]}')")
        // A NULL rescheduled time reads back as null.
        sql("reminder_actions", "INSERT INTO reminder_actions VALUES (5, '2030-01-07T09:00', 'DELETED', NULL)")
        assertEquals(listOf(Occurrence(5, "w", null, t, weekly)), src.flow().first())
        assertEquals(listOf(TimedEntry(5, t, DELETED, null)), store.flow().first())

        // A NULL start date makes the read throw the message checked below.
        sql("reminders", "UPDATE reminders SET startDateTime = NULL")
        val thrown = assertThrows(IllegalStateException::class.java) { runBlocking { src.flow().first() } }
        assertEquals("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.", thrown.message)

        // deleteAll empties each table, so both flows then emit empty lists.
        src.deleteAll()
        store.deleteAll()
        assertEquals(emptyList<Occurrence>(), src.flow().first())
        assertEquals(emptyList<TimedEntry>(), store.flow().first())
    }
}
