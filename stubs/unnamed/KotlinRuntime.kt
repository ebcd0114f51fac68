// Stand-in for kotlin-stdlib / kotlinx.coroutines helpers under other names (area K); hands on to the real ones.
@file:OptIn(InternalCoroutinesApi::class, DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)

package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionBase
import kotlin.reflect.KClass
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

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

typealias CoroutineContinuation = Continuation<Any?>
typealias TaskScope = CoroutineScope

interface TwoArgFunction : (Any?, Any?) -> Any?
interface OneArgFunction : (Any?) -> Any?
interface Lambda1 : (Any?) -> Any?
interface BaseFunction : Function<Any?>

object SuspendMarker { @JvmField val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED }
object CoroutineSuspension { @JvmField val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED }

class UnitValue private constructor() {
    override fun toString() = "kotlin.Unit"
    companion object { @JvmField val INSTANCE = UnitValue() }
}
class EmptyItems { companion object { @JvmField val INSTANCE: List<Nothing> = emptyList() } }
class EmptyLists { companion object { @JvmField val instance: List<Nothing> = emptyList() } }

object Errors {
    @JvmStatic fun illegalState(message: String): Unit = throw IllegalStateException(message)
    @JvmStatic fun stateError(message: String): Unit = throw IllegalStateException(message)
    @JvmStatic fun throwIllegalState(message: String): Unit = throw IllegalStateException(message)
    @JvmStatic fun argumentError(message: String): Unit = throw IllegalArgumentException(message)
    @JvmStatic fun throwIllegalArgument(message: String): Unit = throw IllegalArgumentException(message)
}

class AbortSignal(@JvmField val code: Int) : RuntimeException()

// Starts a suspend block in compiled form: its value, or COROUTINE_SUSPENDED and later cont resumes.
@Suppress("UNCHECKED_CAST")
internal fun startIn(cont: Any?, body: suspend () -> Any?): Any? = body.startCoroutineUninterceptedOrReturn(cont as Continuation<Any?>)

// Calls a compiled-form suspend function from suspend code.
internal suspend fun callCompiled(call: (Continuation<Any?>) -> Any?): Any? = suspendCoroutineUninterceptedOrReturn(call)

object Checks { @JvmStatic fun areEqual(a: Any?, b: Any?) = a == b }
object SetUtils { @JvmStatic fun setOf(item: Any?): Set<Any?> = kotlin.collections.setOf(item) }
object CollectionUtils {
    @JvmStatic fun first(list: List<*>): Any? = list.first()
    @JvmStatic fun elementOrNull(list: List<*>): Any? = list.firstOrNull()
    @JvmStatic fun toSet(items: Iterable<*>): Set<Any?> = items.toSet()
}
object StringChecks { @JvmStatic fun isBlank(s: CharSequence?) = s.isNullOrBlank() }
object StringCompare { @JvmStatic fun textEquals(a: String?, b: String?, ignoreCase: Boolean) = a.equals(b, ignoreCase) }
object StringUtil {
    @JvmStatic fun concat3(a: String?, b: String?, c: String?) = a + b + c
    @JvmStatic fun concat5(a: String?, b: String?, c: String?, d: String?, e: String?) = a + b + c + d + e
    @JvmStatic fun concatInt(value: Int, prefix: String, suffix: String) = prefix + value + suffix
}
object TextHelpers {
    @JvmStatic fun surround(value: Int, prefix: String, suffix: String) = prefix + value + suffix
    @JvmStatic fun startBuilder(a: String, b: Float, c: String, d: Float, e: String) = "$a$b$c$d$e"
    @JvmStatic fun hashWith(value: Float, hash: Int, factor: Int) = (hash + value.hashCode()) * factor
}

data class KClassRef(@JvmField val kclass: KClass<*>) { val java: Class<*> get() = kclass.java; fun qualifiedName() = kclass.qualifiedName }
object KClasses { @JvmStatic fun of(c: Class<*>) = KClassRef(c.kotlin) }
class LazyValue(init: () -> Any?) : Lazy<Any?> by lazy(init)
class IntRefBox { @JvmField var value = 0 }
class ValuePair(@JvmField val first: Any?, @JvmField val second: Any?)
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

class MutableStateHolder(value: Any?) {
    @JvmField val flow = MutableStateFlow(value)
    fun getValue() = flow.value
    fun compareAndSet(expect: Any?, update: Any?) = flow.compareAndSet(expect, update)
}
class ReadOnlyState(holder: MutableStateHolder) { @JvmField val flow: StateFlow<Any?> = holder.flow; fun getValue() = flow.value }

object DispatcherPool { @JvmField val io: CoroutineContext = kotlinx.coroutines.Dispatchers.IO }
class DefaultDispatcher : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) = kotlinx.coroutines.Dispatchers.Default.dispatch(context, block)
}
object Dispatchers { @JvmField val DEFAULT = DefaultDispatcher() }
object RootScope : CoroutineScope by GlobalScope
object ContextUtils { @JvmStatic fun newContext(scope: CoroutineScope, context: CoroutineContext, isNew: Boolean) = scope.newCoroutineContext(context) }
object Deferreds { @JvmStatic fun create() = CompletableDeferred() }

// A real launched coroutine: failures go to the context's exception handler, as with launch.
class LaunchedCoroutine(context: CoroutineContext, active: Boolean) : AbstractCoroutine<Any?>(context, true, active) {
    override fun handleJobException(exception: Throwable): Boolean {
        handleCoroutineException(context, exception)
        return true
    }
}

// Holds the running job; its block runs in each new job once the previous job is cancelled and done.
class JobSlot(@JvmField val block: suspend () -> Unit) { @JvmField val current = AtomicReference<Any?>() }
class SuspendBlock(private val previous: Job?, private val slot: JobSlot, cont: Continuation<Any?>?, id: Int) : TwoArgFunction {
    override fun invoke(scope: Any?, cont: Any?) = startIn(cont) { previous?.cancelAndJoin(); slot.block() }
}
// Runs a block and completes the deferred with its result or failure.
class DeferredTask(private val deferred: CompletableDeferred, private val block: Function2<Any?, Any?, Any?>, cont: Continuation<Any?>?, id: Int) : TwoArgFunction {
    override fun invoke(scope: Any?, cont: Any?) = startIn(cont) {
        try { deferred.real.complete(callCompiled { block(scope, it) }) } catch (t: Throwable) { deferred.real.completeExceptionally(t) }
    }
}
class AwaitTask(private val deferred: CompletableDeferred, cont: Continuation<Any?>?, id: Int) : TwoArgFunction {
    override fun invoke(scope: Any?, cont: Any?) = startIn(cont) { deferred.real.await() }
}

// A scope that runs its action on each payload in its context until closed.
class ClosableScope(@JvmField val context: CoroutineContext, @JvmField val action: suspend (Any?) -> Unit) { @JvmField val closed = AtomicBoolean() }
class ScopeBlock(private val scope: ClosableScope, private val payload: Any?, cont: Continuation<Any?>?) : TwoArgFunction {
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
