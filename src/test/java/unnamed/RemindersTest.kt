/*
 * Tests the reminder model and its use. This covers recurrence presets from dispatcher kinds 16 to
 * 23, occurrence listing and next-time lookup against recorded actions, and the repository step
 * that runs when an alarm fires. It also covers the reminder edit view model obtained from the
 * activity's factory. Cases that depend on the clock read it at run time and compare relative
 * values.
 */
package unnamed

import java.time.DayOfWeek.*
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit.MINUTES
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import android.os.Bundle
import android.os.Looper.getMainLooper
import com.elvaro.remindermate.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import unnamed.Frequency.*

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val t = LocalDateTime.of(2024, 1, 31, 9, 0) // a Wednesday

    private fun at(rule: Recurrence?) = Occurrence(1, "a", null, t, rule)

    @Test
    fun presets() {
        // Each kind gets TUESDAY, but only kind 21 uses it, as the single weekly day.
        val made = (16..23).map { MultiActionFunction(it).invoke(TUESDAY) }
        val expected = listOf(Recurrence(MINUTE), Recurrence(HOURLY), Recurrence(DAILY),
            Recurrence(WEEKLY, 1, setOf(MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY)),
            Recurrence(WEEKLY, 1, setOf(SATURDAY, SUNDAY)), Recurrence(WEEKLY, 1, setOf(TUESDAY)),
            Recurrence(MONTHLY), Recurrence(YEARLY))
        assertEquals(expected, made)
    }

    @Test
    fun occurrences() {
        // Months keep the start's day where they can; both ends are inclusive.
        assertEquals(listOf(t, t.withMonth(2).withDayOfMonth(29), t.withMonth(3)),
            at(Recurrence(MONTHLY)).occurrencesBetween(t, t.withMonth(3)))
        // Every other week on Monday, counted from the start's week; nothing before the start.
        assertEquals(listOf(t.plusDays(12), t.plusDays(26)),
            at(Recurrence(WEEKLY, 2, setOf(MONDAY))).occurrencesBetween(t.minusDays(9), t.plusDays(30)))
        // The window starts one second after the start, so the start itself drops out, and minute
        // 45 falls past minute 44.
        assertEquals(listOf(t.plusMinutes(15), t.plusMinutes(30)),
            at(Recurrence(MINUTE, 15)).occurrencesBetween(t.plusSeconds(1), t.plusMinutes(44)))
        // Without a rule, only the start occurs, however wide the window.
        assertEquals(listOf(t), at(null).occurrencesBetween(t.minusYears(1), t.plusYears(1)))
        // A day with a completed or deleted entry is skipped; a snoozed one is not.
        val entries = listOf(TimedEntry(1, t.plusDays(1).plusHours(5), EntryStatus.COMPLETED, null),
            TimedEntry(1, t.plusDays(2), EntryStatus.DELETED, null), TimedEntry(1, t.plusDays(3), EntryStatus.SNOOZED, null))
        // The completed entry sits five hours after day 1's time yet still skips day 1, so the
        // match is by day. The start itself is not returned.
        assertEquals(t.plusDays(3), at(Recurrence(DAILY)).nextTime(entries, t)?.time)
        assertEquals(t.plusYears(1), at(Recurrence(YEARLY)).nextTime(emptyList(), t)?.time)
        assertNull(at(null).nextTime(emptyList(), t))
        // A weekly rule with no days has no next time.
        assertNull(at(Recurrence(WEEKLY, 1, emptySet())).nextTime(emptyList(), t))
    }

    @Test
    fun firedAlarmKeepsRecurringRemindersCurrent() = runBlocking {
        val repo = AppComponent.of(RuntimeEnvironment.getApplication()).repository
        val now = LocalDateTime.now().truncatedTo(MINUTES)
        val start = now.minusDays(3)
        fun r(rule: Recurrence?, start: LocalDateTime) = Occurrence(9, "r", "d", start, rule)
        // Five reminders are synced with ids 1 to 5 and come back in order. Two completed entries
        // and one snoozed entry are recorded.
        val (behind, done, endless, once, open) = repo.syncEntries(
            listOf(r(Recurrence(DAILY), start), r(Recurrence(DAILY), now.minusHours(1)),
                r(Recurrence(WEEKLY, 1, emptySet()), start), r(null, start), r(null, start)).mapIndexed { i, o -> o.copy(id = i + 1L) },
            listOf(TimedEntry(1, start, EntryStatus.COMPLETED, null), TimedEntry(1, start.plusDays(1), EntryStatus.SNOOZED, null),
                TimedEntry(2, now.minusHours(1), EntryStatus.COMPLETED, null)))
        repo.saveEntry(TimedEntry(once.id, start, EntryStatus.DELETED, null))
        // markFired is suspending, so it is called with the current continuation.
        suspendCoroutineUninterceptedOrReturn { repo.markFired(behind.id, it) }
        // First occurrence not done, the day after the start; the entry before it is removed.
        assertEquals(behind.copy(start = start.plusDays(1)), repo.fetchEntries(behind.id))
        // The done reminder's occurrence an hour ago is completed, so its start moves to the same
        // time tomorrow.
        assertEquals(now.plusDays(1).minusHours(1), repo.fetchEntries(done.id)?.start)
        // The weekly rule with no days and the one-off with a DELETED entry are both removed. The
        // one-off without entries stays as it was.
        assertNull(repo.fetchEntries(endless.id))
        assertNull(repo.fetchEntries(once.id))
        assertEquals(open, repo.fetchEntries(open.id))
        // Only the snoozed entry is left for these two reminders, so the completed ones before the
        // new starts are removed.
        assertEquals(listOf(start.plusDays(1)), repo.store.flow().first().filter { it.id in listOf(behind.id, done.id) }.map { it.time })
    }

    // A view model from the activity's factory, once its state passes `ready`.
    private fun edit(id: Long?, ready: (ReminderUiState) -> Boolean): Pair<ReminderViewModel, ReminderUiState> {
        // The extras carry reminderId only when an id is given.
        val vm = Robolectric.buildActivity(MainActivity::class.java).setup().get().defaultViewModelFactory
            .create(ReminderViewModel::class.java, DefaultExtras(Bundle().apply { id?.let { putLong("reminderId", it) } })) as ReminderViewModel
        // Polls for up to five seconds, idling the main looper each round. It returns the last
        // state even on timeout, so the assertion shows what was reached.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(getMainLooper()).idle()
            val s = vm.stateFlow.value as ReminderUiState
            if (ready(s) || System.currentTimeMillis() > end) return vm to s
            Thread.sleep(5)
        }
    }

    @Test
    fun editReminder() {
        val repo = AppComponent.of(RuntimeEnvironment.getApplication()).repository
        val id = runBlocking { repo.source.upsert(Occurrence(0, "a", null, t, Recurrence(DAILY))) }
        // Waits until the stored reminder has loaded and the state is no longer new.
        val (vm, s) = edit(id) { !it.isNew }
        // A null description shows as an empty string.
        assertEquals(ReminderUiState("a", "", t, Recurrence(DAILY), false, false, false, emptyList<Any>()), s)
        vm.setAlert(null)
        vm.setDueTime(t)
        // Clearing the alert and setting a due time already past changes only alert and
        // isPastTime.
        assertEquals(s.copy(alert = null, isPastTime = true), vm.stateFlow.value)
    }

    @Test
    fun newReminderTakesNextSlotElseAnHourAhead() {
        val before = LocalDateTime.now()
        // The wait ends once slots are null or non-empty, and id 0 counts as a new reminder.
        val (_, s) = edit(0L) { it.slots?.isEmpty() != true }
        val slots = s.slots as List<java.time.LocalTime>
        // The expected due time is the earliest slot, today or tomorrow, after the moment the test
        // began.
        assertEquals((0L..1L).flatMap { d -> slots.map { before.toLocalDate().plusDays(d).atTime(it) } }.sorted().first { it > before }, s.dueTime)
        val settings = AppComponent.of(RuntimeEnvironment.getApplication()).settings
        runBlocking { suspendCoroutineUninterceptedOrReturn { settings.setEnabled(false, it) } }
        val (_, off) = edit(null) { it.slots == null }
        // With the setting off there are no slots, and the due time is one hour after the moment
        // the state was built.
        assertTrue(off.isNew && off.dueTime > before.plusHours(1) && off.dueTime <= LocalDateTime.now().plusHours(1))
    }
}
