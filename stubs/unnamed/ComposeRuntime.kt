// Stand-in for the Compose runtime: a composer over a slot table of keyed groups and
// remembered slots, an applier holding the emitted nodes, state objects compared by their policy,
// savers, modifiers and the clock-face pieces the app composes. It composes for real, draws nothing.
package unnamed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.widget.FrameLayout
import java.util.TreeMap

// Slot table and applier.

/** A keyed group: its remembered slots in order and its child groups. */
class SlotGroup(val key: Any?) { val slots = ArrayList<Any?>(); val children = ArrayList<SlotGroup>() }

/** A node a composition emitted; the applier keeps it until its slot is dropped. */
class EmittedNode(@JvmField var modifier: Modifier, @JvmField var value: Any?)

/** The emitted nodes in order; the applier inserts, removes and moves them. */
open class NodeApplier {
    @JvmField val children = ArrayList<Any?>()
    fun insert(index: Int, node: Any?) = children.add(index, node)
    fun remove(node: Any?) { children.removeIf { it === node } }
    /** Moves count nodes starting at from so that they stand before the node that was at to. */
    fun move(from: Int, to: Int, count: Int) {
        val range = children.subList(from, from + count)
        val moved = range.toList()
        range.clear()
        children.addAll(if (to > from) to - count else to, moved)
    }
}

/** Writes the slot table: a stack of open groups, each with a slot and a child cursor. */
open class SlotWriter(@JvmField val applier: NodeApplier = NodeApplier()) {
    private class Frame(val group: SlotGroup, val fresh: Boolean) { var slot = 0; var child = 0 }
    private val top = SlotGroup(null)
    private val stack = arrayListOf(Frame(top, true))
    /** Nodes placed so far in this pass: where the next new node goes. */
    @JvmField var nodeIndex = 0
    val depth get() = stack.size
    /** True when the open group was created in this pass. */
    val isFresh get() = stack.last().fresh

    fun reset() { stack.clear(); stack += Frame(top, top.slots.isEmpty() && top.children.isEmpty()); nodeIndex = 0 }

    /** Opens the group with this key at the cursor; a group with another key there is replaced. */
    fun startGroup(key: Any?) {
        val f = stack.last()
        val kids = f.group.children
        val old = kids.getOrNull(f.child)
        val g = if (old != null && old.key == key) old else SlotGroup(key).also { if (old == null) kids += it else { drop(old); kids[f.child] = it } }
        f.child++
        stack += Frame(g, g !== old)
    }

    /** Closes the open group; slots and groups this pass did not reach are dropped with their nodes. */
    fun endGroup() {
        val f = stack.removeAt(stack.size - 1)
        val g = f.group
        while (g.slots.size > f.slot) drop(g.slots.removeAt(g.slots.size - 1))
        while (g.children.size > f.child) drop(g.children.removeAt(g.children.size - 1))
    }

    /** Keeps the rest of the open group as it was, counting the nodes it holds. */
    fun skipToEnd() {
        val f = stack.last()
        val g = f.group
        nodeIndex += count(g.slots.drop(f.slot), g.children.drop(f.child))
        f.slot = g.slots.size
        f.child = g.children.size
    }

    /** The next slot of the open group, EMPTY when it has none yet. */
    fun next(): Any? {
        val f = stack.last()
        val s = f.group.slots
        if (f.slot == s.size) s += ComposerSentinel.EMPTY
        return s[f.slot++]
    }

    /** Replaces the slot last read. */
    fun set(value: Any?) {
        val f = stack.last()
        val old = f.group.slots.set(f.slot - 1, value)
        if (old !== value) drop(old)
    }

    private fun count(slots: List<Any?>, groups: List<SlotGroup>): Int =
        slots.count { it is EmittedNode } + groups.sumOf { count(it.slots, it.children) }

    private fun drop(x: Any?) {
        if (x is SlotGroup) { x.slots.forEach(::drop); x.children.forEach(::drop) } else if (x is EmittedNode) applier.remove(x)
    }
}

class SlotEditor(applier: NodeApplier = NodeApplier()) : SlotWriter(applier)

// Change operations: execute hands on to render, which a subclass overrides.
open class ArgumentContext
class OperationArgs(private vararg val ints: Int) : ArgumentContext() { fun getInt(i: Int) = ints[i] }
open class ErrorContext
class OperationContext : ErrorContext()
open class RememberTracker

abstract class SizeModifier(@JvmField val ints: Int, @JvmField val objects: Int, @JvmField val flags: Int) {
    open fun execute(args: OperationArgs, applier: NodeApplier, slots: SlotEditor, tracker: RememberTracker, context: OperationContext) =
        render(args, applier, slots, tracker, context)
    open fun render(context: ArgumentContext, applier: NodeApplier, writer: SlotWriter, tracker: RememberTracker, errors: ErrorContext) {}
}

// The composer.

object ComposerSentinel { @JvmField val EMPTY = Any() }
object RememberMarkers { @JvmField val EMPTY: Any = ComposerSentinel.EMPTY }

/** A composition local: what consume gives where nothing is provided. */
class LocalKeys(@JvmField val default: Any?) { companion object { @JvmField val density = LocalKeys(DensityScale(1f)) } }

interface ComposerApi {
    fun consume(key: LocalKeys): Any?
    fun changed(value: Any?): Boolean
    fun rememberedValue(): Any?
    fun updateRememberedValue(value: Any?)
}

class Composer(@JvmField val writer: SlotWriter = SlotWriter()) : ComposerApi {
    @JvmField val locals = HashMap<LocalKeys, Any?>()

    /** One pass of content over the slot table; what it no longer reaches is dropped. */
    fun compose(content: ComposeLambda2, flags: Int = 0) { writer.reset(); content.invoke(this, flags); writer.endGroup() }

    override fun consume(key: LocalKeys) = if (key in locals) locals[key] else key.default
    /** Stores value in the next slot; true when it differs from what the slot held. */
    override fun changed(value: Any?) = (writer.next() != value).also { if (it) writer.set(value) }
    override fun rememberedValue() = writer.next()
    override fun updateRememberedValue(value: Any?) = writer.set(value)
    fun startReplaceGroup(key: Int) = writer.startGroup(key)
    fun endReplaceGroup(unused: Boolean) = writer.endGroup()
    fun skipToGroupEnd() = writer.skipToEnd()
    /** A body runs when forced, when its parameters changed or when its group is new. */
    fun shouldExecute(force: Int, changed: Boolean) = changed || force != 0 || writer.isFresh

    /** Emits a node in the next slot, reusing the one placed there in the last pass. */
    fun emit(modifier: Modifier, value: Any?) {
        val node = rememberedValue() as? EmittedNode
            ?: EmittedNode(modifier, value).also { updateRememberedValue(it); writer.applier.insert(writer.nodeIndex, it) }
        node.modifier = modifier
        node.value = value
        writer.nodeIndex++
    }
}

/** A composable lambda: runs its content in its own group. */
class ComposableBlock(@JvmField val key: Int, @JvmField var content: ComposeLambda2, tracked: Boolean) : ComposeLambda2 {
    override fun invoke(composer: Any?, flags: Any?): Any? {
        val c = composer as Composer
        c.startReplaceGroup(key)
        content.invoke(c, flags)
        c.endReplaceGroup(false)
        return Unit
    }
}

object ComposableLambdas {
    /** The block remembered in this slot, holding the current content. */
    @JvmStatic fun rememberComposableLambda(key: Int, content: ComposeLambda2, c: Composer): ComposeLambda2 =
        (c.rememberedValue() as? ComposableBlock ?: ComposableBlock(key, content, true).also(c::updateRememberedValue)).also { it.content = content }
}

/** The view that composes its content (on set when attached, else when attached) with its density. */
class ComposeContentView(context: Context) : FrameLayout(context) {
    @JvmField val composer = Composer()
    var parentCompositionContext: Any? = null
    private var content: ComposableBlock? = null

    fun setContent(block: ComposableBlock) { content = block; if (isAttachedToWindow) compose() }
    override fun onAttachedToWindow() { super.onAttachedToWindow(); compose() }
    private fun compose() {
        val block = content ?: return
        composer.locals[LocalKeys.density] = DensityScale(resources.displayMetrics.density)
        composer.compose(block)
    }
}

object ChangedFlags {
    /** Flags for a restart: the force bit stays; a parameter known as different (2) becomes uncertain (0). */
    @JvmStatic fun update(flags: Int): Int {
        var r = flags
        for (s in 1..28 step 3) if (flags ushr s and 7 == 2) r = r and (7 shl s).inv()
        return r
    }
}

/** Composable content told whether its anchor's properties are enabled. */
class ContentSlot(@JvmField val content: (Boolean, ComposerApi, Int) -> Unit)

private fun renderGroup(key: Int, enabled: Boolean, slot: ContentSlot, c: ComposerApi, flags: Int) {
    (c as Composer).startReplaceGroup(key)
    slot.content(enabled, c, flags)
    c.endReplaceGroup(false)
}

object AnchoredContent { @JvmStatic fun render(enabled: Boolean, slot: ContentSlot, c: ComposerApi, flags: Int) = renderGroup(1, enabled, slot, c, flags) }
object CoroutineUtilsKt { @JvmStatic fun renderContent(enabled: Boolean, slot: ContentSlot, c: ComposerApi, flags: Int) = renderGroup(2, enabled, slot, c, flags) }

// Density and sizes.
class DensityScale(@JvmField val density: Float) { fun roundToPx(dp: Float) = Math.round(dp * density) }
class PixelSizeHolder(@JvmField val size: Int)
class RuleSet
object SliderRules { @JvmField val defaults = RuleSet() }

// Modifiers and the clock face.

/** A chain of modifier elements, each a name and a value. */
open class Modifier(@JvmField val elements: List<Pair<String, Any?>>) { fun with(name: String, value: Any?) = Modifier(elements + (name to value)) }
object EmptyModifier : Modifier(emptyList())
object ModifierChains { @JvmStatic fun then(a: Modifier, b: Modifier) = Modifier(a.elements + b.elements) }
object LayoutModifiers {
    @JvmField val baseSize = EmptyModifier.with("size", 48f)
    @JvmStatic fun layoutId(m: Modifier, id: Any?) = m.with("layoutId", id)
}
object SemanticsModifiers { @JvmStatic fun semantics(m: Modifier, merge: Boolean, block: Function1<*, *>) = m.with("semantics", merge to block) }
class Shape(@JvmField val cornerPercent: Int)
object Shapes { @JvmField val CIRCLE = Shape(50) }
object ColorPalette { @JvmField val highlight = 0x1F000000L }
enum class ClockLayoutId { InnerCircle }

class ClockOptions(@JvmField val state: State) { class State(val is24Hour: Boolean, val selection: Int) }
class IntList(private vararg val values: Int) { @JvmField val size = values.size; operator fun get(i: Int) = values[i] }

/** Semantics block of the clock number at index: records the index as its traversal order. */
class IndexedLambda(@JvmField val index: Int, kind: Int) : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? { (receiver as PropertyReceiver).set(PropertyKeys.INDEX, index); return Unit }
}

/** Content of the inner circle; its drawing is not rebuilt, so it composes nothing. */
class InnerCircleContent(@JvmField val options: ClockOptions, @JvmField val showLabels: Boolean) : ComposeLambda2 {
    override fun invoke(composer: Any?, flags: Any?): Any? = Unit
}

object ClockFace {
    @JvmField val radius = 100f
    /** Emits a text node showing value. */
    @JvmStatic fun clockText(m: Modifier, options: ClockOptions, value: Int, showLabels: Boolean, c: Composer, flags: Int) = c.emit(m, value)
    /** Emits a layout node of this radius, then composes its content. */
    @JvmStatic fun circularLayout(m: Modifier, radius: Float, content: ComposeLambda2, c: Composer, flags: Int) {
        c.emit(m, radius)
        content.invoke(c, flags)
    }
}

// Semantics properties.
class PropertyKey(@JvmField val name: String)
object PropertyKeys { @JvmField val INDEX = PropertyKey("TraversalIndex"); @JvmField val ROLE = PropertyKey("Role") }
open class PropertyReceiver { @JvmField val values = HashMap<PropertyKey, Any?>(); fun set(key: PropertyKey, value: Any?) { values[key] = value } }
enum class RoleKind { ITEM }
class DecorationMask(@JvmField val mask: Int)

// Animation keyframes.
object EasingCurves { @JvmField val DEFAULT: (Float) -> Float = { t -> t * t * (3 - 2 * t) } }
class KeyframeConfig {
    class Keyframe(@JvmField val value: Any?) { @JvmField var easing: ((Float) -> Float)? = null }
    @JvmField var durationMillis = 300
    /** Keyframes by time in ms. */
    @JvmField val keyframes = TreeMap<Int, Keyframe>()
    fun at(value: Any?, timeMillis: Int) = Keyframe(value).also { keyframes[timeMillis] = it }
}

// State.
fun interface MutationPolicy { fun equivalent(a: Any?, b: Any?): Boolean }
object EqualityPolicies {
    @JvmField val structural = MutationPolicy { a, b -> a == b }
    @JvmField val referential = MutationPolicy { a, b -> a === b }
}
object PolicyDefaults { @JvmField val neverEqual = MutationPolicy { _, _ -> false } }

interface MutableValue { var value: Any? }

open class PolicyState(value: Any?, val policy: MutationPolicy) : MutableValue {
    /** A new value replaces the old one only when the policy finds them not equivalent. */
    override var value: Any? = value
        set(v) { if (!policy.equivalent(field, v)) field = v }
}

class ParcelableMutableState(value: Any?, policy: MutationPolicy) : PolicyState(value, policy), Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeValue(value)
        p.writeInt(when (policy) {
            PolicyDefaults.neverEqual -> 0
            EqualityPolicies.structural -> 1
            EqualityPolicies.referential -> 2
            else -> throw IllegalStateException("Only the built-in state policies can be parcelled")
        })
    }
    companion object { @JvmField val CREATOR = MutableStateParcelCreator() }
}

object StateFactory { @JvmStatic fun newState(value: Any?): MutableValue = ParcelableMutableState(value, EqualityPolicies.structural) }

// Savers: each entry's transform turns a value into its saved form or back.
class SaverEntry(@JvmField val transform: (Any?) -> Any?)
private fun saver(f: (Any?) -> Any?) = SaverEntry(f)
object StateSavers { @JvmField val valueSaver = SaverEntry(MultiActionFunction(26)) }
object TextSavers {
    @JvmField val styleSaver = saver { StyleSpec((it as Number).toLong()) }
    @JvmField val listSaver = saver { (it as List<*>).toList() }
}
data class StyleSpec(val color: Long)
data class LinkStyleSet(val style: StyleSpec?, val focused: StyleSpec?, val hovered: StyleSpec?, val pressed: StyleSpec?)
class RestoredStateRegistry(@JvmField val restored: Map<*, *>)

// Snapshots.
class InvalidIdSet(@JvmField val ids: Set<Long> = emptySet())
class ReadSnapshot(@JvmField val id: Long, @JvmField val invalid: InvalidIdSet, @JvmField val readObserver: ((Any?) -> Any?)?)
object SnapshotIds { @JvmField val lock = Any(); @JvmField var nextId = 1L }
