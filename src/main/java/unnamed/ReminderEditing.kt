package unnamed

import java.time.LocalDateTime
import java.time.LocalTime

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// The editor's state; slots are the preferred times of day from the settings.
data class ReminderUiState(
    val title: String,
    val description: String,
    val dueTime: LocalDateTime,
    val alert: AlertOption?,
    val isNew: Boolean,
    val isLoading: Boolean,
    val isPastTime: Boolean,
    val slots: List<*>?,
) {
    companion object {
        // copy with Kotlin's default-argument mask: bit n set keeps field n of state.
        @JvmStatic
        fun copyWith(
            state: ReminderUiState, title: String?, description: String?, dueTime: LocalDateTime?, alert: AlertOption?,
            isNew: Boolean, isLoading: Boolean, isPastTime: Boolean, slots: List<*>?, mask: Int,
        ): ReminderUiState {
            fun keep(bit: Int) = mask and (1 shl bit) != 0
            return ReminderUiState(
                if (keep(0)) state.title else title!!,
                if (keep(1)) state.description else description!!,
                if (keep(2)) state.dueTime else dueTime!!,
                if (keep(3)) state.alert else alert,
                if (keep(4)) state.isNew else isNew,
                if (keep(5)) state.isLoading else isLoading,
                if (keep(6)) state.isPastTime else isPastTime,
                if (keep(7)) state.slots else slots,
            )
        }
    }
}

object TimeSuggestions {
    // The earliest slot on day's date or the day after that is later than after; null without slots.
    fun nextSlot(slots: List<*>?, day: LocalDateTime, after: LocalDateTime): LocalDateTime? =
        slots?.flatMap { s -> listOf(0L, 1L).map { day.toLocalDate().plusDays(it).atTime(s as LocalTime) } }
            ?.filter { it > after }?.minOrNull()
}

// Launched when the view model is built: loads its reminder, or sets a new one's defaults.
class ReminderLoadBlock(
    @JvmField val viewModel: ReminderViewModel,
    completion: Continuation<Any?>?,
    @JvmField var label: Int,
) : SuspendLambdaBase(2, completion), (Any?, Any?) -> Any? {
    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(completion as Continuation<Any?>?, value) as ReminderLoadBlock).invokeSuspend(Unit)

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> =
        ReminderLoadBlock(viewModel, completion, 0)

    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        when (label) {
            0 -> {
                label = 1
                val id = viewModel.reminderId
                val r = if (id != null) ReminderViewModel.loadReminder(viewModel, id, this)
                else ReminderViewModel.initDefaults(viewModel, this)
                if (r === COROUTINE_SUSPENDED) return r
            }
            1 -> {}
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}

// Frames of ReminderViewModel's two state machines: a resume re-enters them with the top bit of label set.
abstract class ViewModelFrame(@JvmField val viewModel: ReminderViewModel, completion: Continuation<Any?>?) :
    BaseContinuation(completion) {
    @JvmField var label = 0
    @JvmField var result: Any? = null

    abstract fun reenter(): Any?

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return reenter()
    }
}

class LoadReminderContinuation(viewModel: ReminderViewModel, completion: Continuation<Any?>?) :
    ViewModelFrame(viewModel, completion) {
    override fun reenter() = ReminderViewModel.loadReminder(viewModel, 0L, this)
}

class InitDefaultsContinuation(viewModel: ReminderViewModel, completion: Continuation<Any?>?) :
    ViewModelFrame(viewModel, completion) {
    override fun reenter() = ReminderViewModel.initDefaults(viewModel, this)
}
