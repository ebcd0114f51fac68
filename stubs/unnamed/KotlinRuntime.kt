// Stand-in for kotlin-stdlib / kotlinx.coroutines helpers under other names; hands on to the real ones.
@file:OptIn(InternalCoroutinesApi::class, DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)

package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionBase
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.FlowCollector

// Base of hand-written coroutine frames (kotlin's BaseContinuationImpl): resumes run invokeSuspend with the raw result.
abstract class BaseContinuation(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    abstract fun invokeSuspend(result: Any?): Any?
    override val context: CoroutineContext get() = completion!!.context
    override fun resumeWith(result: Result<Any?>) = ResultUtils.resume(this, result.exceptionOrNull()?.let(ResultUtils::failure) ?: result.getOrNull())
}
// Base of hand-written suspend lambdas (kotlin's SuspendLambda).
abstract class SuspendLambdaBase(override val arity: Int, completion: Continuation<Any?>?) : BaseContinuation(completion), FunctionBase<Any?> {
    open fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> = throw UnsupportedOperationException("create has not been overridden")
}

class AbortSignal(@JvmField val code: Int) : RuntimeException()

// Starts a suspend block in compiled form: its value, or COROUTINE_SUSPENDED and later cont resumes.
@Suppress("UNCHECKED_CAST")
internal fun startIn(cont: Any?, body: suspend () -> Any?): Any? = body.startCoroutineUninterceptedOrReturn(cont as Continuation<Any?>)

// Calls a compiled-form suspend function from suspend code.
internal suspend fun callCompiled(call: (Continuation<Any?>) -> Any?): Any? = suspendCoroutineUninterceptedOrReturn(call)


interface VersionMarker
class NumberedVersion(@JvmField val number: Int) : VersionMarker
class ResultBox(@JvmField val holder: Any?)

// Heap entries ordered by time; index is the slot in the host heap, -1 when out of it.
open class HeapNode(@JvmField val time: Long) : Comparable<HeapNode> {
    @JvmField var index = -1
    var host: NodeHeap? = null
    override fun compareTo(other: HeapNode) = time.compareTo(other.time)
}
class NodeHeap : BinaryHeap()

// A real launched coroutine: failures go to the context's exception handler, as with launch.
class LaunchedCoroutine(context: CoroutineContext, active: Boolean) : AbstractCoroutine<Any?>(context, true, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}

// Holds the running job; its block runs in each new job once the previous job is cancelled and done.
class JobSlot(@JvmField val block: suspend () -> Unit) { @JvmField val current = AtomicReference<Any?>() }
class SuspendBlock(private val previous: Job?, private val slot: JobSlot, cont: Continuation<Any?>?, id: Int) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, cont: Any?) = startIn(cont) { previous?.cancelAndJoin(); slot.block() }
}
// Runs a block and completes the deferred with its result or failure.
class DeferredTask(private val deferred: CompletableDeferred, private val block: Function2<Any?, Any?, Any?>, cont: Continuation<Any?>?, id: Int) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, cont: Any?) = startIn(cont) {
        try { deferred.real.complete(callCompiled { block(scope, it) }) } catch (t: Throwable) { deferred.real.completeExceptionally(t) }
    }
}
class AwaitTask(private val deferred: CompletableDeferred, cont: Continuation<Any?>?, id: Int) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, cont: Any?) = startIn(cont) { deferred.real.await() }
}

// A scope that runs its action on each payload in its context until closed.
class ClosableScope(@JvmField val context: CoroutineContext, @JvmField val action: suspend (Any?) -> Unit) { @JvmField val closed = AtomicBoolean() }
class ScopeBlock(private val scope: ClosableScope, private val payload: Any?, cont: Continuation<Any?>?) : (Any?, Any?) -> Any? {
    override fun invoke(receiver: Any?, cont: Any?) = startIn(cont) { scope.action(payload) }
}

// Flow pieces: the latest upstream value is kept in the state and its transform goes downstream.
class CollectorState { @JvmField var value: Any? = null }
class TransformingCollector(private val downstream: FlowCollector<Any?>, private val state: CollectorState, private val transform: Function1<Any?, Any?>, id: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) { state.value = value; downstream.emit(transform(value)) }
}
class CombineTransform(private val transform: Function3<Any?, Any?, Any?, Any?>, cont: Continuation<Any?>?, id: Int) : Function3<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(collector: Any?, values: Any?, cont: Any?) = startIn(cont) {
        val v = values as Array<Any?>
        (collector as FlowCollector<Any?>).emit(callCompiled { transform(v[0], v[1], it) })
    }
}
object SingletonLambdas { @JvmField val ARRAY_FACTORY: () -> Array<Any?>? = { null } }
