// Stand-in for Compose UI, foundation and text: modifier nodes, focus, layout placement,
// selection and clipboard, scrolling and an offset animator. Nothing is drawn.
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.LayoutDirection
import android.view.View
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay

// Modifier nodes: a node is attached to the chain of a layout node, whose coordinator holds its layer.
abstract class ModifierNode {
    @JvmField val node: ModifierNode = this
    @JvmField var isAttached = false
    @JvmField var chain: NodeChains? = null
    open fun onAttach() {}
}

abstract class NodeBase : ModifierNode()

abstract class ModifierNodeElement<N : ModifierNode> {
    abstract fun create(): N
    abstract fun update(node: N)
}

abstract class NodeElementBase : ModifierNodeElement<NodeBase>()

class LayoutCoordinator {
    @JvmField var layerBlock: ((Any?) -> Any?)? = null
    /** Nothing is drawn, so there is no layer to refresh when forced: the block is just kept. */
    fun setLayerBlock(block: ((Any?) -> Any?)?, forceUpdate: Boolean) { layerBlock = block }
}

class NodeChains(@JvmField val coordinator: LayoutCoordinator?) {
    fun attach(n: ModifierNode) { n.chain = this; n.isAttached = true; n.onAttach() }
    companion object {
        /** The chain an attached node lives in; kind names the node kind asking (unused here). */
        @JvmStatic fun requireCoordinator(n: ModifierNode, kind: Int): NodeChains =
            n.chain ?: throw IllegalStateException("Node of kind $kind is not attached")
    }
}

class ProducerNode(@JvmField var handler: (Any?) -> Any?) : NodeBase()

class FocusRequester { @JvmField val nodes = mutableSetOf<FocusRequesterNode>() }

class FocusRequesterNode : ModifierNode() {
    @JvmField var focusRequester: FocusRequester? = null
    override fun onAttach() { focusRequester!!.nodes.add(this) }
}

// Layout: placeables are laid out left to right (or right to left) along the scope's row.
class MeasurableItem

class PlaceableItem(@JvmField val width: Int) { @JvmField var x = 0; @JvmField var y = 0 }

class MeasureContext(val layoutDirection: Int)

class SpacingValue(@JvmField var value: Int)

class PlaceScope(@JvmField val width: Int) {
    @JvmField var cursor = 0
    fun place(p: PlaceableItem, x: Int, y: Int) { p.x = x; p.y = y }
}

object FlowPlacement {
    /** Places p after the ones already placed in scope, inset by the paddings, then leaves spacing. */
    @JvmStatic fun placeItem(scope: PlaceScope, p: PlaceableItem, m: MeasurableItem, dir: Int, hPad: Int, vPad: Int, spacing: Int) {
        val x = hPad + scope.cursor
        scope.place(p, if (dir == LayoutDirection.RTL) scope.width - x - p.width else x, vPad)
        scope.cursor += p.width + spacing
    }
}

// Entries stored as pairs of adjacent slots.
class EntryOwner(@JvmField val slots: Array<Any?>) : Iterable<Any?> {
    override fun iterator(): Iterator<Any?> = MapEntryIterator(this).also { it.items = slots }
}

class MapEntry(@JvmField val owner: EntryOwner, override val key: Any?, override val value: Any?) : Map.Entry<Any?, Any?>

abstract class PairIteratorBase : Iterator<Any?> {
    @JvmField var items: Array<Any?> = emptyArray()
    @JvmField var index = 0
    override fun hasNext() = index < items.size
}

// Text selection: a range packs start in the high and end in the low 32 bits.
class AnnotatedText(@JvmField val items: List<*>?, @JvmField val text: String)

object RangeUtils {
    @JvmStatic fun start(r: Long) = (r shr 32).toInt()
    @JvmStatic fun end(r: Long) = r.toInt()
    @JvmStatic fun isCollapsed(r: Long) = start(r) == end(r)
}

enum class HandleState { None, Selection }

class SelectionManager(@JvmField var value: Value, @JvmField val clipboard: AndroidClipboard?) {
    class Value(@JvmField val text: AnnotatedText, @JvmField val selection: Long)
    fun interface Listener { fun onChange(value: Value) }
    @JvmField val valueListener = Listener { value = it }
    @JvmField var handleState = HandleState.Selection
    fun currentValue() = value
    fun setHandleState(state: HandleState) { handleState = state }
    companion object { @JvmStatic fun buildValue(text: AnnotatedText, selection: Long) = Value(text, selection) }
}

class SelectionUiState(val isActive: Boolean) {
    var handleVisible = true
    var toolbarVisible = true
}

class SelectableItem(val isSelected: Boolean)

/** A view of the window; refresh asks it for a new layout pass. */
class AttachedView(context: Context) : View(context) {
    fun refresh() = requestLayout()
    fun getClipboardManager() = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
}

class AndroidClipboard(@JvmField val owner: AttachedView)

object ClipUtils {
    class Entry(@JvmField val clipData: ClipData)
    @JvmStatic fun toClipEntry(text: AnnotatedText) = Entry(ClipData.newPlainText(null, text.text))
}

// Scrolling: the controller runs scroll blocks and keeps the packed scroll offset and fling velocity.
enum class InputPriority { UserInput }

class ScrollNode(@JvmField val controller: ScrollActions)

class ScrollActions {
    @JvmField var offset = 0L
    @JvmField var velocity = 0L
    @JvmField var priority: InputPriority? = null
    @JvmField var released: Boolean? = null
    fun scrollBy(delta: Long) { offset = Offset.plus(offset, delta) }
    /** Runs block (compiled form, receiving this controller) under the given priority. */
    fun runWithPriority(p: InputPriority, block: (Any?, Any?) -> Any?, cont: Continuation<Any?>): Any? {
        priority = p
        return block.invoke(this, cont)
    }
    /** A release flings on with its velocity when fling is true, else stops. */
    fun onRelease(v: Long, fling: Boolean, cont: Continuation<Any?>): Any? {
        released = fling
        return handleVelocity(this, if (fling) v else 0L, cont)
    }
    companion object {
        @JvmStatic fun handleVelocity(c: ScrollActions, v: Long, cont: Continuation<Any?>): Any? { c.velocity = v; return Unit }
    }
}

class ScrollBlock(@JvmField val delta: Long, completion: Continuation<Any?>?) : SuspendLambdaBase(2, completion), (Any?, Any?) -> Any? {
    @JvmField var scope: Any? = null
    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(completion as Continuation<Any?>?, value) as ScrollBlock).invokeSuspend(Unit)
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> = ScrollBlock(delta, completion).also { it.scope = value }
    override fun invokeSuspend(result: Any?): Any? {
        ResultUtils.throwOnFailure(result)
        (scope as ScrollActions).scrollBy(delta)
        return Unit
    }
}

// Animation: a critically damped (by default) spring moving a packed offset, one 16 ms frame per step.
class PackedVector(@JvmField val packedValue: Long)

class AnimationSpecs(@JvmField val dampingRatio: Float, @JvmField val stiffness: Float) {
    companion object { @JvmField val defaultSpring = AnimationSpecs(1f, 1500f) }
}

class OffsetAnimator(@JvmField var value: Long) {
    private suspend fun animate(to: Long, spec: AnimationSpecs) {
        val t = floatArrayOf(Float.fromBits((to shr 32).toInt()), Float.fromBits(to.toInt()))
        val x = floatArrayOf(Float.fromBits((value shr 32).toInt()), Float.fromBits(value.toInt()))
        val v = FloatArray(2)
        val damping = 2 * spec.dampingRatio * sqrt(spec.stiffness)
        while ((0..1).any { abs(t[it] - x[it]) > 0.01f || abs(v[it]) > 0.01f }) {
            delay(16)
            for (i in 0..1) { v[i] += (spec.stiffness * (t[i] - x[i]) - damping * v[i]) * 0.016f; x[i] += v[i] * 0.016f }
            value = (x[0].toRawBits().toLong() shl 32) or (x[1].toRawBits().toLong() and 0xffffffffL)
        }
        value = to
    }
    companion object {
        /** Compiled form; the block argument is always defaulted (mask) by the callers and unused. */
        @JvmStatic fun animateTo(a: OffsetAnimator?, target: PackedVector, spec: AnimationSpecs, block: Any?, cont: Continuation<Any?>, mask: Int): Any? =
            startIn(cont) { a!!.animate(target.packedValue, spec) }
    }
}

class TimedEvent(@JvmField val delayMs: Long)
class EventEnvelope(@JvmField val event: TimedEvent)
class TimedEventSource(@JvmField val eventSink: Sink<EventEnvelope>?) {
    /** Hands events on to a channel that its reader drains. */
    class Sink<T> {
        @JvmField val channel = Channel<T>(Channel.UNLIMITED)
        fun send(e: T) { channel.trySend(e) }
        fun emit(e: T) = send(e)
    }
}

class RequestToken { @JvmField var sequence = 0 }
class KeyedEvent(@JvmField val key: Int, @JvmField val sequence: Int, @JvmField val payload: Any?)

class ExchangeController {
    @JvmField val counter: Any = AtomicInteger()
    @JvmField val events = TimedEventSource.Sink<KeyedEvent>()
    /** The shared counters: this controller holds them itself. */
    fun counters() = this
    val core get() = this
}

// Plain value types.
interface FontScaleMapping {
    fun convertDpToSp(n: Float): Float
    fun convertSpToDp(n: Float): Float
}

abstract class PathSegment(@JvmField val points: Int)

abstract class ValueHolderBase { abstract fun getValue(): WrappedValue }
data class WrappedValue(val value: Any?)

class PairedDevice
