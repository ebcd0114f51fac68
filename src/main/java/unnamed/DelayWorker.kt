/*
 * A two-argument suspend lambda whose kind chooses one suspending call on the controller of a
 * ScrollNode, each given packedValue. Both invoke and create hand back a fresh instance, so label
 * state belongs to a single run. invokeSuspend starts the call at label 0 and, once resumed at
 * label 1, only checks the result for failure. Kind 0 takes its packed value from a PackedVector
 * argument when invoked, while the other kinds carry it from construction.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.CoroutineScope

// Suspend lambda over a scroll node's controller, by kind: 0 handles a packed velocity,
// 1 runs a block with user-input priority, 2 and 3 release with true or false.
class DelayWorker : SuspendLambdaBase, (Any?, Any?) -> Any? {
    @JvmField var label: Int = 0
    @JvmField val kind: Int
    /**
     * Every branch dereferences node with !!, so a null node fails at label 0 with a
     * NullPointerException; packedValue below is the velocity for kinds 0, 2 and 3, the
     * ScrollBlock argument for kind 1, and it stays 0 until set.
     */
    @JvmField val node: ScrollNode?
    @JvmField var packedValue: Long = 0L

    /**
     * Always yields kind 0; invoke and create then copy the packed value in from the PackedVector
     * argument.
     */
    constructor(node: ScrollNode?, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 0
        this.node = node
    }

    constructor(node: ScrollNode?, packedValue: Long, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.node = node
        this.packedValue = packedValue
    }

    /**
     * For kind 0 the first argument is a PackedVector, not a scope, and the instance is built here
     * rather than through create, with the same result.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val done = Unit
        return when (kind) {
            0 -> {
                val packed = (value as PackedVector).packedValue
                val continuation = completion as Continuation<Any?>?
                val worker = DelayWorker(node, continuation)
                worker.packedValue = packed
                worker.invokeSuspend(done)
            }
            else -> {
                // The scope is only passed on to create, which does not use it for kinds 1 to 3.
                val scope = value as CoroutineScope?
                (create(completion as Continuation<Any?>?, scope) as DelayWorker).invokeSuspend(done)
            }
        }
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> = when (kind) {
        0 -> {
            val worker = DelayWorker(node, completion)
            worker.packedValue = (value as PackedVector).packedValue
            worker
        }
        // Kinds 1 to 3 reuse this instance's packedValue; any kind value other than 0, 1 or 2
        // becomes 3.
        1 -> DelayWorker(node, packedValue, completion, 1)
        2 -> DelayWorker(node, packedValue, completion, 2)
        else -> DelayWorker(node, packedValue, completion, 3)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val done: Any? = Unit
        val node = node
        val suspended = COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                // Starting from result means a resume at label 1 returns the value delivered to
                // the continuation.
                var value = result
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val velocity = packedValue
                        label = 1
                        // The result is returned as is, so the suspend marker passes through
                        // unchanged and a resume returns the delivered value. A null node fails
                        // here with a NullPointerException.
                        value = ScrollActions.handleVelocity(node!!.controller, velocity, this)
                    }
                    1 -> ResultUtils.throwOnFailure(result)
                    else -> {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                }
                // Kind 0 is the only branch that returns the controller's result instead of Unit.
                return value
            }
            1 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val controller = node!!.controller
                        val block = ScrollBlock(packedValue, null)
                        // runWithPriority receives this instance as its continuation, so a
                        // suspension resumes here at label 1 and the branch then returns Unit.
                        label = 1
                        if (controller.runWithPriority(InputPriority.UserInput, block, this) === suspended) {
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
            2 -> {
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val controller = node!!.controller
                        val velocity = packedValue
                        label = 1
                        // Kinds 2 and 3 differ only in this second argument, true here and false
                        // in the branch below.
                        if (controller.onRelease(velocity, true, this) === suspended) {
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
                // Reached for kind 3 and for any other kind value outside 0 to 2.
                when (label) {
                    0 -> {
                        ResultUtils.throwOnFailure(result)
                        val controller = node!!.controller
                        val velocity = packedValue
                        label = 1
                        if (controller.onRelease(velocity, false, this) === suspended) {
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
        }
    }
}
