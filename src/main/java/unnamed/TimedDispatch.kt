/*
 * A two-argument suspend lambda written as a label-driven state machine, where kind picks the body
 * and each kind reads argument differently. invoke passes only the completion on, through create,
 * to a fresh instance and runs it with Unit. Every body sets the label before a call that may
 * suspend, so the matching branch of the when resumes after it. Kind 0 has two such calls, and
 * kind 2 has two delays.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Suspend lambda with three variants selected by kind: 0 handles a due reminder,
// 1 animates to a packed value, 2 waits and then emits a timed event.
class TimedDispatch : SuspendLambdaBase, (Any?, Any?) -> Any? {
    @JvmField var label: Int = 0
    @JvmField val kind: Int
    /**
     * Reminder id for kind 0, raw bits of a PackedVector for kind 1 and a total delay in
     * milliseconds for kind 2.
     */
    @JvmField val argument: Long
    @JvmField val target: Any?

    constructor(target: Any?, argument: Long, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.target = target
        this.argument = argument
    }

    /**
     * Always yields kind 2, with the delay stored in argument and the event source in target.
     */
    constructor(delayMs: Long, source: TimedEventSource?, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 2
        argument = delayMs
        target = source
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        val scope = value as CoroutineScope?
        val continuation = completion as Continuation<Any?>?
        return (create(continuation, scope) as TimedDispatch).invokeSuspend(Unit)
    }

    /**
     * Each invocation gets a fresh instance with the same kind, target and argument, so the label
     * state is never shared between runs.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> = when (kind) {
        0 -> TimedDispatch(target as ReminderAlarmHandler?, argument, completion, 0)
        1 -> TimedDispatch(target as OffsetAnimator?, argument, completion, 1)
        else -> TimedDispatch(argument, target as TimedEventSource?, completion)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val done = Unit
        val suspended = COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                val handler = target as ReminderAlarmHandler
                val repository = handler.repository
                val loaded: Any?
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        label = 1
                        // In kind 0, argument carries the reminder id rather than a duration. Label
                        // is already 1, so a suspended lookup resumes in branch 1 with the loaded
                        // reminder.
                        loaded = repository.findById(argument, this)
                        if (loaded === suspended) return suspended
                    }
                    1 -> {
                        ResultUtils.throwOnFailure(result)
                        loaded = result
                    }
                    // Label 2 is the resume after markFired, which is the last step.
                    2 -> {
                        ResultUtils.throwOnFailure(result)
                        return done
                    }
                    else -> {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                val reminder = loaded as Reminder?
                if (reminder != null) {
                    // The notification id is the reminder id cut to an Int, so an id of 4294967297
                    // cancels notification 1.
                    handler.notifications.manager.cancel(argument.toInt())
                    handler.notifier.show(reminder)
                }
                label = 2
                // Whether markFired suspends or not, the result is Unit, returned directly here or
                // on resume through branch 2.
                if (repository.markFired(argument, this) !== suspended) {
                    return done
                }
                return suspended
            }
            1 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val animator = target as OffsetAnimator?
                        val packed = PackedVector(argument)
                        val spec = AnimationSpecs.defaultSpring
                        label = 1
                        // animateTo is called through its static form with the default spring
                        // spec; a suspension resumes in branch 1.
                        if (OffsetAnimator.animateTo(animator, packed, spec, null, this, 12) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                return done
            }
            else -> {
                // Waits argument milliseconds in two steps, the last 8 ms separately.
                run delays@{
                    // For example, an argument of 100 delays 92 ms and then 8 ms; an argument
                    // below 8 makes the first delay negative, which kotlinx delay treats as no
                    // wait.
                    when (label) {
                        0 -> {
                            ResultUtils.throwOnFailure(result)
                            label = 1
                            if (startIn(this) { delay(argument - 8L) } === suspended) {
                                return suspended
                            }
                        }
                        // Resuming after the first delay falls out of the when into the second
                        // delay.
                        1 -> ResultUtils.throwOnFailure(result)
                        2 -> {
                            ResultUtils.throwOnFailure(result)
                            // After the second delay the run block is left directly, so no further
                            // delay starts.
                            return@delays
                        }
                        else -> {
                            error("call to 'resume' before 'invoke' with coroutine")
                        }
                    }
                    label = 2
                    if (startIn(this) { delay(8L) } === suspended) {
                        return suspended
                    }
                }
                val sink = (target as TimedEventSource).eventSink
                // With no sink the wait still completes, but no event is sent.
                if (sink != null) {
                    // The event carries the full delay, not the 8 ms remainder.
                    val event = TimedEvent(argument)
                    sink.send(EventEnvelope(event))
                }
                return done
            }
        }
    }
}
