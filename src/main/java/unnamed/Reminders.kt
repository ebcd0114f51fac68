/*
 * Defines reminders, their repeat rules and actions, and the date arithmetic on them. nextAfter
 * finds the first occurrence strictly after a time. occurrencesBetween and nextTime chain it with
 * generateSequence, and nextTime skips days that hold a completed or deleted action. Serial names
 * match the database columns, and times are ISO text.
 */
package unnamed

import java.time.DayOfWeek
import java.time.DayOfWeek.*
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

typealias Reminder = Occurrence
typealias Status = EntryStatus
typealias AlertOption = Recurrence
typealias ReminderRepository = EventOccurrenceSync

// ISO text, e.g. 2024-05-01T09:30.
object LocalDateTimeSerializer : KSerializer<LocalDateTime> {
    override val descriptor = PrimitiveSerialDescriptor("LocalDateTime", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: LocalDateTime) = encoder.encodeString(value.toString())
    /**
     * Text that is not an ISO local date-time throws, which fails the whole decode.
     */
    override fun deserialize(decoder: Decoder): LocalDateTime = LocalDateTime.parse(decoder.decodeString())
}

enum class EntryStatus { COMPLETED, DELETED, SNOOZED }

enum class Frequency { MINUTE, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY }

// days: the weekdays of a weekly rule (null = the start's weekday; empty = none).
@Serializable
data class Recurrence(val frequency: Frequency, val interval: Int = 1, val days: Set<DayOfWeek>? = null) {
    // Java's form of the default arguments: bit 2 keeps the default interval, bit 4 the default days.
    constructor(frequency: Frequency, interval: Int, days: Set<DayOfWeek>?, mask: Int) :
        this(frequency, if (mask and 2 != 0) 1 else interval, if (mask and 4 != 0) null else days)

    companion object {
        @JvmField val weekdays = setOf(MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY)
        @JvmField val weekend = setOf(SATURDAY, SUNDAY)
    }
}

// A reminder action: what happened to the occurrence due at time.
@Serializable
data class TimedEntry(
    @SerialName("reminderId") val id: Long,
    @SerialName("originalScheduledTime") @Serializable(LocalDateTimeSerializer::class) val time: LocalDateTime,
    @SerialName("type") val status: EntryStatus,
    @Serializable(LocalDateTimeSerializer::class) val rescheduledTime: LocalDateTime?,
)

class NextOccurrence(val time: LocalDateTime)

/**
 * Compares calendar dates only, so 09:00 and 23:59 on one day match.
 */
fun LocalDateTime.isSameDay(other: LocalDateTime) = toLocalDate() == other.toLocalDate()

// A reminder; start is its (next) due time, rule its recurrence.
@Serializable
data class Occurrence(
    val id: Long,
    val title: String,
    val description: String?,
    @SerialName("startDateTime") @Serializable(LocalDateTimeSerializer::class) val start: LocalDateTime,
    @SerialName("recurrence") val rule: Recurrence?,
) {
    val dateTime get() = start
    val startDateTime get() = start
    val alert get() = rule

    // The first occurrence strictly after t, or null.
    private fun nextAfter(t: LocalDateTime): LocalDateTime? {
        // Without a rule, the start is the only occurrence, and only if it is after t.
        val r = rule ?: return start.takeIf { it > t }
        val step = r.interval.coerceAtLeast(1).toLong()
        val days = r.days
        // Only weekly rules with days take this path. With days null, a weekly rule steps by whole
        // weeks from the start below.
        if (r.frequency == Frequency.WEEKLY && days != null) {
            val monday = start.toLocalDate().with(MONDAY)
            val from = maxOf(t, start).toLocalDate()
            // Scans one cycle plus a week of days, from the later of t and the start. It keeps
            // listed weekdays in weeks a multiple of step after the start's week. E.g. for a start
            // of Monday 2030-01-07 09:00, weekend days and step 1, the first hit is Saturday the
            // 12th at 09:00. Empty days match nothing and give null.
            return (0..7 * step + 7).asSequence().map { from.plusDays(it) }
                .filter { it.dayOfWeek in days && ChronoUnit.WEEKS.between(monday, it.with(MONDAY)) % step == 0L }
                .map { it.atTime(start.toLocalTime()) }
                .firstOrNull { it > t && it >= start }
        }
        // Before the start, the start itself is next.
        if (t < start) return start
        val unit = when (r.frequency) {
            Frequency.MINUTE -> ChronoUnit.MINUTES
            Frequency.HOURLY -> ChronoUnit.HOURS
            Frequency.DAILY -> ChronoUnit.DAYS
            Frequency.WEEKLY -> ChronoUnit.WEEKS
            Frequency.MONTHLY -> ChronoUnit.MONTHS
            Frequency.YEARLY -> ChronoUnit.YEARS
        }
        // n starts at the number of whole steps up to t. E.g. daily, step 2, start Jan 7 09:00, t
        // Jan 10 12:00: 3 days give n = 1. Jan 9 09:00 is not after t, so Jan 11 09:00 is
        // returned.
        var n = unit.between(start, t) / step
        // Each candidate is added to the start, not to the previous candidate. So monthly dates
        // clamped in a short month return to the start's day later: Jan 31, Feb 28, Mar 31.
        while (true) start.plus(n++ * step, unit).let { if (it > t) return it }
    }

    // Occurrences from `from` to `to`, both inclusive.
    fun occurrencesBetween(from: LocalDateTime, to: LocalDateTime): List<LocalDateTime> =
        generateSequence(nextAfter(from.minusNanos(1)), ::nextAfter).takeWhile { it <= to }.toList()

    // The first occurrence after `after` whose day has no completed or deleted entry.
    fun nextTime(entries: List<TimedEntry>, after: LocalDateTime): NextOccurrence? =
        generateSequence(nextAfter(after), ::nextAfter)
            .firstOrNull { o -> entries.none { it.time.isSameDay(o) && it.status != EntryStatus.SNOOZED } }
            ?.let(::NextOccurrence)
}
