/*
 * A two-argument suspend lambda whose mutable fields hold locals across suspensions, because each
 * resume re-enters invokeSuspend from the top. invoke and create build a fresh instance per run,
 * and for kind 0 create moves the closable scope passed to invoke into cursor. Kind 0 numbers its
 * RequestToken from the controller's counter and runs ScopeBlock in the scope's context. Kind 1
 * reads a BackupData on the IO dispatcher, restores it through the repository and schedules each
 * reminder returned, one call at a time. The label found at entry decides which of these steps are
 * skipped on resume.
 */
package unnamed

import android.net.Uri
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// Suspend lambda with two variants selected by kind: 0 runs a block inside a closable scope
// under a fresh sequence number, 1 restores reminders read from a uri and schedules them.
// With flag set, 0 then emits an event and 1 first clears the reminders already stored.
class UriLoader : SuspendLambdaBase, (Any?, Any?) -> Any? {
    @JvmField var label: Int = 0
    /**
     * Kind 0 keeps the token here while the label is 1; kind 1 keeps the BackupData here across
     * clearBeforeRestore.
     */
    @JvmField var pending: Any? = null
    /**
     * Holds the ClosableScope for kind 0 and the reminder iterator for kind 1 while scheduling is
     * under way.
     */
    @JvmField var cursor: Any? = null
    @JvmField val kind: Int
    @JvmField val target: Any?
    @JvmField val source: Any?
    @JvmField val flag: Boolean
    /**
     * The RequestToken for kind 0; kind 1 reuses it to hold the view model while a schedule call
     * is pending.
     */
    @JvmField var request: Any? = null

    constructor(viewModel: BackupViewModel?, uri: Uri?, flag: Boolean, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 1
        target = viewModel
        source = uri
        this.flag = flag
    }

    /**
     * Always yields kind 0; the controller goes into source and the payload into target.
     */
    constructor(
        request: RequestToken?,
        controller: ExchangeController?,
        payload: Any?,
        flag: Boolean,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        kind = 0
        this.request = request
        source = controller
        target = payload
        this.flag = flag
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        val done = Unit
        return when (kind) {
            0 -> {
                val scope = value as ClosableScope?
                (create(completion as Continuation<Any?>?, scope) as UriLoader).invokeSuspend(done)
            }
            else -> {
                val scope = value as CoroutineScope?
                (create(completion as Continuation<Any?>?, scope) as UriLoader).invokeSuspend(done)
            }
        }
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> = when (kind) {
        0 -> {
            val loader = UriLoader(request as RequestToken?, source as ExchangeController?, target, flag, completion)
            loader.cursor = value
            loader
        }
        else -> UriLoader(target as BackupViewModel?, source as Uri?, flag, completion)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val done = Unit
        val suspended = COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                val controller = source as ExchangeController
                val token = request as RequestToken
                val state = label
                if (state == 0 || state == 1) {
                    val current: RequestToken
                    val scope: ClosableScope
                    val value: Any?
                    if (state == 0) {
                        ResultUtils.throwOnFailure(result)
                        scope = cursor as ClosableScope
                        val counters = controller.counters()
                        cursor = scope
                        pending = token
                        label = 1
                        // Each run takes the next counter value; for example, a counter at 4 gives
                        // this token sequence 5.
                        value = (counters.core.counter as AtomicInteger).incrementAndGet()
                        current = token
                    } else {
                        // Label 1 would come from a resume, restoring the token and scope saved
                        // before the increment.
                        current = pending as RequestToken
                        scope = cursor as ClosableScope
                        ResultUtils.throwOnFailure(result)
                        value = result
                    }
                    current.sequence = (value as Number).toInt()
                    // Both fields are cleared before the block starts, as a resume at label 2 does
                    // not read them.
                    cursor = null
                    pending = null
                    label = 2
                    // A closed scope fails with an IllegalStateException before the block runs,
                    // with the label already at 2.
                    if (scope.closed.get()) {
                        error("This scope has already been closed.")
                    }
                    if (Coroutines.withContext(scope.context, ScopeBlock(scope, target, null), this) === suspended) {
                        return suspended
                    }
                } else if (state == 2) {
                    ResultUtils.throwOnFailure(result)
                } else {
                    error("call to 'resume' before 'invoke' with coroutine")
                }
                if (flag) {
                    // The event is keyed by the payload's hash code, or 0 for a null payload, and
                    // carries the sequence assigned above.
                    controller.events.emit(KeyedEvent(target?.hashCode() ?: 0, token.sequence, target))
                }
                return done
            }
            else -> {
                var viewModel = target as BackupViewModel
                val state = label
                // On a resume at label 1 or 3, value already holds the read backup or the restored
                // reminders.
                var value = result
                var data: BackupData? = null
                var iterator: Iterator<*>? = null
                when (state) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val reader = viewModel.reader
                        val uri = source as Uri
                        label = 1
                        value = Coroutines.withContext(Dispatchers.IO, ReadBackupBlock(reader, uri, null), this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1, 3 -> ResultUtils.throwOnFailure(result)
                    2 -> {
                        data = pending as BackupData
                        ResultUtils.throwOnFailure(result)
                    }
                    4 -> {
                        iterator = cursor as Iterator<*>
                        // Label 4 resumes with the iterator and view model saved before the
                        // schedule call.
                        viewModel = request as BackupViewModel
                        ResultUtils.throwOnFailure(result)
                    }
                    else -> {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // The label found at entry picks the steps: a resume at label 2 skips the read, at
                // 3 also skips the clear and restore, and at 4 goes straight to the loop.
                if (state <= 1) {
                    data = value as BackupData?
                    if (data == null) {
                        // A null read ends the run without touching stored reminders.
                        return done
                    }
                    if (flag) {
                        pending = data
                        label = 2
                        // Clearing runs before the restore only when flag is set; the backup is
                        // parked in pending in case this call suspends.
                        if (BackupViewModel.clearBeforeRestore(viewModel, this) === suspended) {
                            return suspended
                        }
                    }
                }
                if (state <= 2) {
                    val repository = viewModel.repository
                    val backup = data as BackupData
                    val reminders = backup.reminders
                    val extras = backup.extras
                    pending = null
                    label = 3
                    // The reminders returned by restore are the ones scheduled below, not
                    // backup.reminders directly.
                    value = repository.restore(reminders, extras, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                if (state <= 3) {
                    iterator = (value as Iterable<*>).iterator()
                }
                val remaining = iterator as Iterator<*>
                // Each reminder is scheduled with a null second argument; the view model and
                // iterator are saved before each call, so a resume at label 4 continues with the
                // next element.
                while (remaining.hasNext()) {
                    val reminder = remaining.next() as Reminder?
                    val scheduler = viewModel.scheduler
                    pending = null
                    request = viewModel
                    cursor = remaining
                    label = 4
                    if (scheduler.schedule(reminder, null, this) === suspended) {
                        return suspended
                    }
                }
                // An empty restore result returns Unit without scheduling anything.
                return done
            }
        }
    }
}
