/*
 * Keeps a reminder's editing state in a MutableStateFlow, exposed read-only as uiState, and
 * changes it through ReminderUiState.copyWith inside compare-and-set loops, so a write that loses
 * a race is rebuilt from the newer value. Construction seeds a default state, reads reminderId
 * from saved state and launches ReminderLoadBlock in the view model's scope. The companion's
 * loadReminder and initDefaults are hand-written suspend state machines over a continuation frame.
 * At label 0 each does its synchronous part and starts the lookup, at label 1 it resumes with the
 * lookup's result, and both finish by writing the state.
 */
package unnamed

import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

// Holds the editing state of a reminder: title, description, due time and alert.
class ReminderViewModel(
    @JvmField val repository: ReminderRepository,
    @JvmField val scheduler: ReminderScheduler,
    @JvmField val settings: SettingsRepository,
    savedState: SavedState
) : BaseViewModel() {
    @JvmField val stateFlow: MutableStateFlow<Any?>
    @JvmField val uiState: StateFlow<Any?>
    /**
     * Null both when the saved state has no id and when it holds 0.
     */
    @JvmField val reminderId: Long?

    init {
        // For example, at 10:37:42 this gives 11:37:00, since truncation drops the seconds after
        // the hour is added.
        val time = LocalDateTime.now().plusMinutes(60L).truncatedTo(ChronoUnit.MINUTES)
        stateFlow = MutableStateFlow(ReminderUiState("", "", time, null, true, false, false, emptyList<Any?>()))
        uiState = stateFlow.asStateFlow()
        val id = savedState.get("reminderId") as Long?
        reminderId = if (id == null || id == 0L) null else id
        // Runs after stateFlow and reminderId are assigned, so the block started with this view
        // model sees both.
        Coroutines.launch(StateUtils.scopeOf(this), null, null, ReminderLoadBlock(this, null, 0), 3)
    }

    fun setAlert(alert: AlertOption?) {
        while (true) {
            val state = stateFlow
            val value = state.value
            // If another writer replaced the value after it was read, compareAndSet fails and the
            // loop rebuilds the copy from the newer state.
            if (state.compareAndSet(value, ReminderUiState.copyWith(value as ReminderUiState, null, null, null, alert, false, false, false, null, 247))) {
                return
            }
        }
    }

    fun setDueTime(time: LocalDateTime) {
        // Compared once, before the loop, so every retry stores the same past-time result.
        val isPastTime = time.isBefore(LocalDateTime.now())
        while (true) {
            val state = stateFlow
            val value = state.value
            if (state.compareAndSet(value, ReminderUiState.copyWith(value as ReminderUiState, null, null, time, null, false, false, isPastTime, null, 187))) {
                return
            }
        }
    }

    companion object {
        // Marks the state as loading, loads the reminder and copies its fields into the state.
        @JvmStatic
        fun loadReminder(viewModel: ReminderViewModel, id: Long, continuation: BaseContinuation?): Any? {
            val state = viewModel.stateFlow
            var frame: LoadReminderContinuation? = null
            if (continuation is LoadReminderContinuation) {
                val label = continuation.label
                // A set high bit marks a frame handed back on resume; clearing it restores the
                // real label and the frame is reused, otherwise a new frame is created.
                if ((label and Int.MIN_VALUE) != 0) {
                    continuation.label = label - Int.MIN_VALUE
                    frame = continuation
                }
            }
            if (frame == null) {
                frame = LoadReminderContinuation(viewModel, continuation)
            }
            var result = frame.result
            when (frame.label) {
                0 -> {
                    ResultUtils.throwOnFailure(result)
                    do {
                        val value = state.value
                    } while (!state.compareAndSet(value, ReminderUiState.copyWith(value as ReminderUiState, null, null, null, null, false, true, false, null, 223)))
                    val repository = viewModel.repository
                    // Label 1 is set first so a suspended findById resumes into branch 1 and then
                    // falls through past the when, with result holding the reminder.
                    frame.label = 1
                    result = repository.findById(id, frame)
                    val suspended = COROUTINE_SUSPENDED
                    if (result === suspended) {
                        return suspended
                    }
                }
                1 -> ResultUtils.throwOnFailure(result)
                else -> {
                    error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // When no reminder is found, the state is rewritten without any of the reminder's
            // fields.
            val reminder = result as Reminder?
            if (reminder == null) {
                do {
                    val value = state.value
                } while (!state.compareAndSet(value, ReminderUiState.copyWith(value as ReminderUiState, null, null, null, null, false, false, false, null, 223)))
            } else {
                do {
                    val value = state.value
                    val title = reminder.title
                    // A null description becomes an empty string; title, due time and alert are
                    // copied as they are.
                    val description = reminder.description ?: ""
                } while (!state.compareAndSet(value, ReminderUiState.copyWith(value as ReminderUiState, title, description, reminder.dateTime, reminder.alert, false, false, false, null, 128)))
            }
            return Unit
        }

        // Reads the preferred slots and picks the next due time, one hour from now if none fits.
        @JvmStatic
        fun initDefaults(viewModel: ReminderViewModel, continuation: BaseContinuation?): Any? {
            var frame: InitDefaultsContinuation? = null
            if (continuation is InitDefaultsContinuation) {
                val label = continuation.label
                if ((label and Int.MIN_VALUE) != 0) {
                    continuation.label = label - Int.MIN_VALUE
                    frame = continuation
                }
            }
            if (frame == null) {
                frame = InitDefaultsContinuation(viewModel, continuation)
            }
            var result = frame.result
            when (frame.label) {
                0 -> {
                    ResultUtils.throwOnFailure(result)
                    val preferences = viewModel.settings.preferences
                    frame.label = 1
                    // Reads only the first value the preferences flow emits, run with the frame as
                    // its continuation.
                    result = startIn(frame) { preferences.first() }
                    val suspended = COROUTINE_SUSPENDED
                    if (result === suspended) {
                        return suspended
                    }
                }
                1 -> ResultUtils.throwOnFailure(result)
                else -> {
                    error("call to 'resume' before 'invoke' with coroutine")
                }
            }
            val slots = result as List<*>?
            val now = LocalDateTime.now()
            val state = viewModel.stateFlow
            // The slots read from the preferences are stored in the state together with the chosen
            // time.
            do {
                val value = state.value
                // For example, if nextSlot returns null at 09:15, the due time becomes 10:15.
                val next = TimeSuggestions.nextSlot(slots, now, now) ?: now.plusHours(1L)
            } while (!state.compareAndSet(value, ReminderUiState.copyWith(value as ReminderUiState, null, null, next, null, true, false, false, slots, 107)))
            return Unit
        }
    }
}
