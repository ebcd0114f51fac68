package unnamed

import java.time.LocalDateTime
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.first

class EventOccurrenceSync(
    val source: EntrySource,
    val store: EntryStore,
) {

    // Generate next upcoming occurrence for recurring events.
    suspend fun refreshOccurrences(now: LocalDateTime) {
        // One snapshot of each flow is read per call.
        val entriesById = store.flow().first().groupBy(TimedEntry::id)
        source.flow().first().forEach { event ->
            val entries = entriesById[event.id].orEmpty()
            val rule = event.rule

            if (rule == null) {
                // If recurrence is removed, the event has already started and any occurrence is done/deleted, cancel.
                if (entries.any { it.status == Status.COMPLETED || it.status == Status.DELETED } && event.start.isBefore(now)) {
                    cancelEvent(event.id)
                }
                return@forEach
            }

            // Prefer earliest occurrence up to now that is not done/deleted; else move to next run.
            val nextTime = event.occurrencesBetween(event.start, now)
                .firstOrNull { occurrenceDate ->
                    entries.none {
                        // Matching is by day only, so a done or deleted entry at any time that day
                        // covers the occurrence.
                        it.time.isSameDay(occurrenceDate) && (it.status == Status.COMPLETED || it.status == Status.DELETED)
                    }
                } ?: event.nextTime(emptyList(), now.minusNanos(1))
                ?.time // now inclusive

            if (nextTime == null) {
                // No upcoming occurrence: cancel event.
                cancelEvent(event.id)
                return@forEach
            }

            // An unchanged start writes and deletes nothing.
            if (nextTime != event.start) {
                val nextEvent = event.copy(start = nextTime)

                source.update(nextEvent)

                // Entries before the new start belong to skipped occurrences, so they are removed.
                entries
                    .filter { it.time < nextTime }
                    .forEach { store.delete(it) }
            }

        }
    }

    suspend fun saveEntry(entry: TimedEntry) {
        store.save(entry)
    }

    suspend fun cancelEvent(id: Long) {
        source.cancel(id)
    }

    suspend fun fetchEntries(id: Long) =
        source.fetchEntries(id)

    suspend fun syncEntries(
        timedItems: List<Occurrence>,
        timedEntries: List<TimedEntry>,
    ): List<Occurrence> {
        val ids = timedItems.associate { item ->
            val key = item.id
            // Upserting with id 0 gets a fresh id; if two items share an id, both are upserted but
            // only the last stays in the map.
            val newId = source.upsert(item.copy(id = 0))
            key to item.copy(id = newId)
        }

        for (entry in timedEntries) {
            // Entries with no matching item id are skipped.
            val newId = ids[entry.id]?.id ?: continue
            store.save(entry.copy(id = newId))
        }

        return ids.values.toList()
    }

    // Compiled-form entry points (continuation last) for the hand-written state machines.
    fun findById(id: Long, cont: Continuation<Any?>): Any? =
        startIn(cont) { fetchEntries(id) }

    // After a reminder's alarm fired: bring every recurring reminder up to date.
    fun markFired(id: Long, cont: Continuation<Any?>): Any? =
        startIn(cont) { refreshOccurrences(LocalDateTime.now()) }

    fun restore(reminders: List<Occurrence>, extras: List<TimedEntry>, cont: Continuation<Any?>): Any? =
        startIn(cont) { syncEntries(reminders, extras) }
}
