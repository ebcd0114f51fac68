/*
 * Robolectric tests of backup reading and restoring, alarm scheduling and delivery, settings
 * persistence, and the unsigned byte serializer. Each test builds on the application's own
 * AppComponent. So restores, alarms and settings go through the same repository, scheduler and
 * preference file the app uses. View-model jobs are driven by idling the main looper.
 */
package unnamed

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.DayOfWeek.MONDAY
import java.time.DayOfWeek.THURSDAY
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupAlarmSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val c = AppComponent.of(app)
    private val vm = BackupViewModel(c.backup, c.repository, c.scheduler, c.settings)
    /**
     * 2030-01-07 09:00, a Monday; at keeps its month and minute and changes the day and hour.
     */
    private val t = LocalDateTime.of(2030, 1, 7, 9, 0)
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    private fun at(h: Int, d: Int = 7) = t.withDayOfMonth(d).withHour(h)
    /**
     * The URI differs per content, and the shadow resolver serves these bytes when the URI is
     * opened.
     */
    private fun uri(bytes: ByteArray) = Uri.parse("content://backup/${bytes.contentHashCode()}").also {
        shadowOf(app.contentResolver).registerInputStreamSupplier(it) { ByteArrayInputStream(bytes) }
    }
    private fun json(data: BackupData) = c.json.encodeToString(BackupData.serializer(), data).toByteArray()
    /**
     * Runs ReadBackupBlock directly as a suspend lambda and returns the BackupData it decoded.
     */
    @Suppress("UNCHECKED_CAST")
    private fun read(bytes: ByteArray) =
        runBlocking { (ReadBackupBlock(c.backup, uri(bytes), null) as suspend CoroutineScope.() -> Any?)(this) } as BackupData
    // View-model jobs resume on the main looper, which the test idles until they end.
    private fun Job.await() {
        // Up to 1000 rounds of idling and a 5 ms sleep; after that the job must have completed.
        repeat(1000) { if (!isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) } }
        assertTrue(isCompleted)
    }
    private fun reminders() = runBlocking { c.repository.source.flow().first() }

    @Test
    fun readsGzipCurrentAndLegacyBackupsAndFailsOnBadJson() {
        val data = BackupData(listOf(Occurrence(5, "a", null, t, Recurrence(Frequency.DAILY))),
            listOf(TimedEntry(5, t, EntryStatus.SNOOZED, at(10))))
        // A gzip-compressed backup reads back equal to the data.
        val gz = ByteArrayOutputStream().also { GZIPOutputStream(it).use { z -> z.write(json(data)) } }
        assertEquals(data, read(gz.toByteArray()))

        // Builds one legacy reminder object; a null argument becomes a JSON null.
        fun r(first: String?, final: String?, action: String? = null) =
            """{"firstTime":${first?.let { "\"$it\"" }},"finalTime":${final?.let { "\"$it\"" }},"action":${action?.let { "\"$it\"" }}}"""
        // There are three notes. w has a weekly Monday date, a date that doesn't parse, a weekly
        // Thursday date and five reminders. d repeats daily. r has only a reminder and no dates.
        val legacy = """[{"title":"w","description":" ","dateTimes":[{"dateTime":"$t","repeat":"week","interval":2},
            {"dateTime":"bad","repeat":"Week"},{"dateTime":"${at(9, 10)}","repeat":"WEEK"}],"reminders":[
            ${r("$t", "${at(10)}", "Completed")},${r("$t", "$t", "deleted")},${r("$t", "${at(11)}")},${r("$t", "$t")},${r("x", "$t")}]},
            {"title":"d","description":"n","dateTimes":[{"dateTime":"${at(8, 8)}","repeat":"day"}]},
            {"title":"r","reminders":[${r("${at(7, 9)}", null)}]}]"""
        val old = read(legacy.toByteArray())
        // Notes are expected to become reminders numbered from 1 in order. w's weekly dates merge
        // into one rule on Monday and Thursday with the first entry's interval, and its blank
        // description becomes null. r is due once, at its reminder's first time.
        assertEquals(listOf(Occurrence(1, "w", null, t, Recurrence(Frequency.WEEKLY, 2, setOf(MONDAY, THURSDAY))),
            Occurrence(2, "d", "n", at(8, 8), Recurrence(Frequency.DAILY, 1)),
            Occurrence(3, "r", null, at(7, 9), null)), old.reminders)
        // Expected: an action word maps to its status, with the final time. No word and a
        // different final time gives snoozed. No word and the same time, or a first time that
        // doesn't parse, gives no action.
        assertEquals(listOf(TimedEntry(1, t, EntryStatus.COMPLETED, at(10)), TimedEntry(1, t, EntryStatus.DELETED, t),
            TimedEntry(1, t, EntryStatus.SNOOZED, at(11))), old.extras)
        assertThrows(SerializationException::class.java) { read("{oops".toByteArray()) }
        // Weekly dates that don't parse: the start falls back to now, and so do its days.
        assertEquals(Recurrence(Frequency.WEEKLY, 1, null),
            read("""[{"title":"g","dateTimes":[{"repeat":"week"},{"dateTime":"bad","repeat":"week"}]}]""".toByteArray()).reminders.single().rule)
    }

    @Test
    fun restoreClearsReplacesWithNewIdsAndSchedules() {
        // A reminder that the clearing restore must remove.
        runBlocking { c.repository.source.upsert(Occurrence(0, "old", null, t, null)) }
        val data = BackupData(listOf(Occurrence(7, "new", "d", t, null)), listOf(TimedEntry(7, t, EntryStatus.SNOOZED, at(10))))
        vm.restore(uri(json(data)), true).await()
        val restored = reminders().single()
        // The backup's id 7 is not kept: the restored reminder gets a new id, and its action's id
        // follows it.
        assertEquals(listOf("new", true), listOf(restored.title, restored.id != 7L))
        assertEquals(restored.id, runBlocking { c.repository.store.flow().first() }.single().id)
        // The restore scheduled one alarm.
        assertEquals(1, alarms.scheduledAlarms.size)

        // A file that can't be read or isn't a backup changes nothing and doesn't reach the thread's handler.
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Anything that escapes a restore coroutine would be collected here; the finally puts the
        // earlier handler back.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            vm.restore(Uri.fromFile(File(app.filesDir, "missing")), true).await()
            vm.restore(uri("{oops".toByteArray()), true).await()
        } finally { Thread.setDefaultUncaughtExceptionHandler(handler) }
        // Neither failed restore changed the stored reminders.
        assertEquals(listOf(restored), reminders())
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun alarmReachesHandlerWhichShowsTheReminder() {
        runBlocking { c.repository.source.upsert(Occurrence(0, "Call", "Bob", t, null)) }
        c.scheduler.schedule(reminders().single(), null, null)
        val alarm = alarms.nextScheduledAlarm!!
        // Without a rule, the due time is the start, converted in the system zone.
        assertEquals(t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtMs)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(ReminderAlarmHandler::class.java.name, intent.component!!.className)
        // Runs the scheduled intent and one whose id has no reminder; join waits for each IO job.
        for (i in listOf(intent, Intent().putExtra("reminderId", 99L)))
            ReminderAlarmHandler().run { onReceive(app, i); runBlocking { work.join() } }
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Only one notification: the unknown id showed nothing. Its title and text come from the
        // reminder.
        assertEquals(listOf("Call", "Bob"), shown.single().extras.run {
            listOf(getString(Notification.EXTRA_TITLE), getCharSequence(Notification.EXTRA_TEXT).toString()) })
        // A weekend reminder starting on a Monday is first due on Saturday.
        c.scheduler.schedule(Occurrence(2, "w", null, t, Recurrence(Frequency.WEEKLY, 1, Recurrence.weekend)), null, null)
        // t plus 5 days is Saturday the 12th at 09:00.
        assertTrue(alarms.scheduledAlarms.any { it.triggerAtMs == t.plusDays(5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() })
    }

    @Test
    fun settingsPersistAndFeedTheEditor() {
        vm.setEnabled(false).await()
        // A fresh repository reads the stored flag, so false was persisted and suggestions are
        // off.
        assertNull(runBlocking { SettingsRepository(app).preferences.first() })
        runBlocking { c.settings.setValue(SettingValue.EVENING) }
        vm.setEnabled(true).await()
        val fresh = SettingsRepository(app)
        val editor = ReminderViewModel(c.repository, c.scheduler, fresh, SavedState(null))
        // Waits up to 5 seconds for the editor state to carry its slots.
        val state = runBlocking { withTimeout(5000) { editor.stateFlow.first { (it as ReminderUiState).slots != null } } }
        // The editor offers EVENING's 18:00 and 21:00.
        assertEquals(SettingValue.EVENING.slots, (state as ReminderUiState).slots)
    }

    @Test
    fun unsignedByteIsAnInlineByte() {
        val text = Json.encodeToString(UnsignedByteSerializer.INSTANCE, UnsignedByte(-1))
        // The test expects UnsignedByte(-1) to encode as 255 and to decode back to itself.
        assertEquals("255", text)
        assertEquals(UnsignedByte(-1), Json.decodeFromString(UnsignedByteSerializer.INSTANCE, text))
    }
}
