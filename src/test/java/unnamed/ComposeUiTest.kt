/*
 * Robolectric tests call UI-layer pieces directly and check the state they leave behind. They
 * cover modifier elements that create and update nodes, a layout action that places children,
 * suspend workers that drive a scroll controller, a clipboard copier, a timed dispatcher, a URI
 * loader that emits on a channel, and value classes handled as packed Long offsets. The run helper
 * starts a suspend function object with the receiver and the current continuation inside
 * runBlocking, so a call that suspends is awaited and a direct return gives its value. The pack
 * helper puts x's float bits in the high 32 bits and y's in the low 32, which is the layout the
 * Offset helpers use.
 */
package unnamed

import android.content.Intent
import android.content.pm.*
import android.os.Looper
import android.util.LayoutDirection
import android.view.WindowManager
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposeUiTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun run(f: (Any?, Any?) -> Any?, receiver: Any?) = runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { f.invoke(receiver, it) } }
    /**
     * The mask keeps a negative y, such as -12f, from filling the high half with ones when it is
     * widened to Long.
     */
    private fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

    @Test fun nodeElementsKeepRequesterNodesAndLayerBlock() {
        val a = FocusRequester(); val b = FocusRequester()
        // A created node is not registered with its requester until it is attached to a chain.
        val node = FocusRequesterElement(a).create() as FocusRequesterNode
        assertTrue(a.nodes.isEmpty())
        NodeChains(null).attach(node)
        // Updating an attached node with a new requester moves it from a's set to b's set.
        FocusRequesterElement(b).update(node)
        assertEquals(emptySet<Any>() to setOf(node), a.nodes to b.nodes)
        val c = LayoutCoordinator(); val block = MultiActionFunction(26)
        val (on, off) = List(2) { ProducerNodeElement(MultiActionFunction(6)).create() as ProducerNode }
        NodeChains(c).attach(on)
        // For the attached node, the block reaches the chain's coordinator as layerBlock. The
        // detached node only stores it as its handler.
        ProducerNodeElement(block).update(on); ProducerNodeElement(block).update(off)
        assertEquals(listOf(block, block), listOf(c.layerBlock, off.handler))
    }

    @Test fun childrenArePlacedWithPaddingAndSpacing() {
        // With padding 2, spacing 5 and width 100: in LTR the children sit at x 2 and 2 + 10 + 5 =
        // 17. In RTL they sit at 100 - 2 - 10 = 88 and 88 - 5 - 20 = 63. Both use y 3.
        for ((dir, xs) in listOf(LayoutDirection.LTR to listOf(2, 17), LayoutDirection.RTL to listOf(88, 63))) {
            val items = arrayOf(PlaceableItem(10), PlaceableItem(20))
            val h = Ref.IntRef(); val v = Ref.IntRef(); h.element = 2; v.element = 3
            ChildrenLayoutAction(items, listOf(MeasurableItem(), MeasurableItem()), MeasureContext(dir), h, v, SpacingValue(5)).invoke(PlaceScope(100))
            assertEquals(xs.map { it to 3 }, items.map { it.x to it.y })
        }
    }

    @Test fun delayWorkerDrivesTheScrollController() {
        val c = ScrollActions(); val node = ScrollNode(c); val v = pack(3f, 4f)
        // After this call and the mode 1 call, the controller holds v as both velocity and offset,
        // with UserInput priority.
        DelayWorker(node, null).invoke(PackedVector(v), null)
        DelayWorker(node, v, null, 1).invoke(null, null)
        assertEquals(listOf(v, v, InputPriority.UserInput), listOf(c.velocity, c.offset, c.priority))
        // Mode 3 resets velocity to 0 and release to false. Mode 2 then sets velocity back to v
        // and marks it released.
        DelayWorker(node, v, null, 3).invoke(null, null)
        assertEquals(0L to false, c.velocity to c.released)
        DelayWorker(node, v, null, 2).invoke(null, null)
        assertEquals(v to true, c.velocity to c.released)
    }

    @Test fun clipboardCopierCopiesAndCollapsesSelection() {
        // The range 6 to 11 covers "world" in "hello world".
        val view = AttachedView(app); val clip = view.getClipboardManager(); val range = RangeFlowUtils.textRange(6, 11)
        val m = SelectionManager(SelectionManager.buildValue(AnnotatedText(null, "hello world"), range), AndroidClipboard(view))
        // With false, the selection 6 to 11 and the Selection handle state are left as they were.
        ClipboardCopier(m, false, null, 1).invoke(null, null)
        assertEquals(range to HandleState.Selection, m.value.selection to m.handleState)
        // With true, the selected text goes to the clipboard and the selection collapses to its
        // end, 11, with no handle.
        ClipboardCopier(m, true, null, 1).invoke(null, null)
        assertEquals("world", clip.primaryClip!!.getItemAt(0).text)
        assertEquals(RangeFlowUtils.textRange(11, 11) to HandleState.None, m.value.selection to m.handleState)
        clip.clearPrimaryClip()
        // Copying a collapsed selection puts nothing on the cleared clipboard.
        ClipboardCopier(m, true, null, 1).invoke(null, null)
        assertFalse(clip.hasPrimaryClip())
        // A selection made backwards collapses to its later end too.
        val back = SelectionManager(SelectionManager.buildValue(AnnotatedText(null, "hello world"), RangeFlowUtils.textRange(11, 6)), AndroidClipboard(view))
        ClipboardCopier(back, true, null, 1).invoke(null, null)
        assertEquals(RangeFlowUtils.textRange(11, 11), back.value.selection)
    }

    @Test fun timedDispatchAnimatesAndSends() {
        val animator = OffsetAnimator(0L); val target = pack(30f, -12f)
        // The animator ends exactly at the packed target.
        run(TimedDispatch(animator, target, null, 1), null)
        assertEquals(target, animator.value)
        val sink = TimedEventSource.Sink<EventEnvelope>()
        // Sends one envelope whose event carries the 20 ms delay.
        run(TimedDispatch(20L, TimedEventSource(sink), null), null)
        assertEquals(20L, sink.channel.tryReceive().getOrNull()!!.event.delayMs)
        // With no sink, the call must complete without throwing. Nothing else is checked.
        run(TimedDispatch(20L, TimedEventSource(null), null), null)
    }

    @Test fun uriLoaderRunsBlockAndEmits() {
        val token = RequestToken(); val c = ExchangeController(); val got = mutableListOf<Any?>()
        // The block appends the running coroutine's name to its argument, so the result "sp" shows
        // it ran in the scope's context with "p".
        val scope = ClosableScope(CoroutineName("s")) { got += coroutineContext[CoroutineName]!!.name + it }
        run(UriLoader(token, c, "p", true, null), scope)
        val e = c.events.channel.tryReceive().getOrNull()!!
        // One load raises the token sequence to 1 and emits an event keyed by "p".hashCode() with
        // sequence 1 and payload "p".
        assertEquals(listOf(1, "sp", "p".hashCode(), 1, "p"), listOf(token.sequence, got.single(), e.key, e.sequence, e.payload))
        scope.closed.set(true)
        assertThrows(IllegalStateException::class.java) { run(UriLoader(token, c, null, true, null), scope) }
        // The sequence still rises to 2 when the closed scope makes the load throw.
        assertEquals(2, token.sequence)
    }

    @Test fun selectionAndViewActions() {
        val on = SelectionUiState(true); val off = SelectionUiState(false)
        // Kinds 0 to 2 run on both states, leaving handle and toolbar hidden for the first and
        // shown for the second.
        for (k in 0..2) listOf(on, off).forEach { MultiActionFunction(k).invoke(it) }
        assertEquals(listOf(false, false, true, true), listOf(on.handleVisible, on.toolbarVisible, off.handleVisible, off.toolbarVisible))
        // Kind 3 returns the inverse of the item's flag.
        assertEquals(listOf(true, false), listOf(false, true).map { MultiActionFunction(3).invoke(SelectableItem(it)) })
        val detached = AttachedView(app); val attached = AttachedView(app)
        app.getSystemService(WindowManager::class.java)!!.addView(attached, WindowManager.LayoutParams())
        // Idling the main looper completes the attach before kind 5 runs.
        shadowOf(Looper.getMainLooper()).idle()
        listOf(detached, attached).forEach { MultiActionFunction(5).invoke(it) }
        // Kind 5 marks a layout request only on the attached view.
        assertEquals(false to true, detached.isLayoutRequested to attached.isLayoutRequested)
    }

    @Test fun processTextHandlersAreFiltered() {
        val intent = Intent("android.intent.action.PROCESS_TEXT").setType("text/plain")
        fun info(pkg: String, exported: Boolean, perm: String?) = ResolveInfo().apply {
            activityInfo = ActivityInfo().also { it.packageName = pkg; it.name = "$pkg.A"; it.exported = exported; it.permission = perm }
        }
        // Of the four handlers, the test expects to keep the app's own unexported activity even
        // though it has a permission, and another app's exported activity without a permission. It
        // expects to drop an unexported activity and an exported one that requires a permission,
        // both from other apps.
        val kept = listOf(info(app.packageName, false, "x.Y"), info("o.a", true, null))
        (kept + info("o.b", false, null) + info("o.c", true, "o.c.P")).forEach { shadowOf(app.packageManager).addResolveInfoForIntent(intent, it) }
        assertEquals(kept.map { it.activityInfo.packageName }, (MultiActionFunction(7).invoke(app) as List<*>).map { (it as ResolveInfo).activityInfo.packageName })
    }

    @Test fun entriesAndValueClassRules() {
        // A flat array of alternating keys and values is read as entries in pairs.
        assertEquals(listOf("a" to 1, "b" to 2), EntryOwner(arrayOf("a", 1, "b", 2)).map { (it as MapEntry).let { e -> e.key to e.value } })
        val p = pack(3f, 4f)
        // Adding (3, 4) to itself gives (6, 8), subtracting it from itself gives 0L, and halving
        // it gives (1.5, 2).
        assertEquals(listOf(pack(3f, 9f), pack(0f, 4f), pack(6f, 8f), 0L, pack(1.5f, 2f)),
            listOf(Offset.`create$default`(p, 9f, 1), Offset.`create$default`(p, 9f, 2), Offset.plus(p, p), Offset.minus(p, p), Offset.times(.5f, p)))
        // The distance of (3, 4) is 5.
        assertEquals(5f, Offset.getDistance(p), 0f)
        // isSame compares raw bits, so 0f and -0f count as different.
        assertFalse(Offset.isSame(0L, pack(-0f, 0f)))
        // Only two NaN coordinates print as Offset.Unspecified. A single NaN prints as a number.
        assertEquals("Offset.Unspecified", Offset.describe(pack(Float.NaN, Float.NaN)))
        assertEquals("Offset(NaN, 1.0)", Offset.describe(pack(Float.NaN, 1f)))
        val (t, u) = List(2) { FontScaleTable(floatArrayOf(10f, 20f), floatArrayOf(20f, 30f)) }
        // The table maps sp 10 to 20 onto dp 20 to 30, so sp 15 interpolates to dp 25 and back.
        // Tables with equal arrays are equal and hash alike.
        assertEquals(listOf(25f, 15f, u, u.hashCode()), listOf(t.convertSpToDp(15f), t.convertDpToSp(25f), t, t.hashCode()))
        val negative = FontScaleTable(floatArrayOf(8f, 12f, 16f), floatArrayOf(12f, 18f, 20f))
        // Negative input mirrors positive input. Sp -14 lies halfway between 12 and 16, giving dp
        // -(18 + 1) = -19, and dp -10 on the 0 to 20 scale gives sp -5.
        assertEquals(listOf(-19f, -14f, -5f), listOf(negative.convertSpToDp(-14f), negative.convertDpToSp(-19f),
            FontScaleTable(floatArrayOf(0f, 10f), floatArrayOf(0f, 20f)).convertDpToSp(-10f)))
        // Arrays of different lengths are rejected.
        assertThrows(IllegalArgumentException::class.java) { FontScaleTable(floatArrayOf(1f), floatArrayOf()) }
        val nan = ReflectiveCurveToSegment(Float.NaN, 0f, 1f, 2f)
        // Equality treats NaN as equal to NaN but 0f as different from -0f.
        assertEquals(nan, ReflectiveCurveToSegment(Float.NaN, 0f, 1f, 2f))
        assertNotEquals(nan, ReflectiveCurveToSegment(Float.NaN, -0f, 1f, 2f))
        assertEquals(ValueWrapper(WrappedValue(1)), ValueWrapper(WrappedValue(1)))
        // Both a null key's hash and a comparison against a null wrapper throw
        // NullPointerException.
        for (f in listOf({ OpaqueKey(null).hashCode() }, { ValueWrapper(null) == ValueWrapper(WrappedValue(1)) })) assertThrows(NullPointerException::class.java) { f() }
    }
}
