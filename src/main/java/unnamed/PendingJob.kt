/*
 * A one-argument suspend lambda whose invoke builds a fresh instance and runs it. Its label 0 step
 * throws a NullPointerException, which propagates out of invoke, so invoke does not return
 * normally.
 */
package unnamed

import kotlin.coroutines.Continuation

// Single-argument suspend lambda whose body always fails with a NullPointerException.
class PendingJob(arity: Int, completion: Continuation<Any?>?) : SuspendLambdaBase(arity, completion), (Any?) -> Any? {
    @JvmField var label: Int = 0

    override fun invoke(value: Any?): Any? {
        val completion = value as Continuation<Any?>?
        val job = PendingJob(1, completion)
        val done = Unit
        job.invokeSuspend(done)
        return done
    }

    override fun invokeSuspend(result: Any?): Any? {
        val label = this.label
        if (label == 0) {
            ResultUtils.throwOnFailure(result)
            // The label moves to 1 before the throw, so a later resume would end with Unit.
            this.label = 1
            throw NullPointerException()
        }
        if (label == 1) {
            ResultUtils.throwOnFailure(result)
            return Unit
        }
        error("call to 'resume' before 'invoke' with coroutine")
    }
}
