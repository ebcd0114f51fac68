/*
 * Robolectric tests drive a composition runtime: a Composer composes content into a slot writer,
 * and the writer's applier collects the emitted nodes that the tests read back after each pass.
 * Other cases call single pieces directly: a spacer, a node-moving operation, a remembered size
 * and a recompose action. The rest go through the dispatcher MultiActionFunction, whose integer
 * kind picks the behaviour, and one of them covers a parcel round trip for saved state. Within a
 * test one Composer is reused across passes, so skipping and remembering depend on what the
 * previous pass stored.
 */
package unnamed

import android.os.Parcel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposeRuntimeTest {
    /**
     * Builds the dispatcher for one kind. Each kind is checked only through the values it returns
     * or sets on its argument.
     */
    private fun f(kind: Int) = MultiActionFunction(kind)

    @Test fun clockNumbersAndInnerCircle() {
        val c = Composer()
        // Every call composes into the same Composer and returns the values of all children now
        // held by the applier. The flags are passed straight to compose.
        fun pass(is24: Boolean, sel: Int, flags: Int = 0): List<Any?> {
            c.compose(IconRowContent(IntList(13, 12, 3), ClockOptions(ClockOptions.State(is24, sel)), false), flags)
            return c.writer.applier.children.map { (it as EmittedNode).value }
        }
        // In 24-hour mode with selection 0, the list 13, 12, 3 comes out as 1, 0, 3, followed by a
        // fourth node that holds ClockFace.radius.
        assertEquals(listOf(1, 0, 3, ClockFace.radius), pass(true, 0))
        // The fourth child exists only after the first pass, so it has to be read before the next
        // pass replaces the children.
        val circle = c.writer.applier.children[3] as EmittedNode
        assertTrue("layoutId" to ClockLayoutId.InnerCircle in circle.modifier.elements)
        assertEquals(listOf(1, 0, 3, ClockFace.radius), pass(true, 1, 2)) // unchanged: skipped, output stays
        // Without flags, selection 1 recomposes: the numbers pass through unchanged and no circle
        // node is emitted.
        assertEquals(listOf(13, 12, 3), pass(true, 1))
        // Of the tested states, only 24-hour mode with selection 0 emits the inner circle.
        assertEquals(listOf(13, 12, 3), pass(false, 0))
    }

    @Test fun emptySpacerClosesGroup() {
        val w = SlotWriter()
        w.startGroup(7)
        // After one startGroup, render must leave the writer at depth 1. The test checks depth
        // only.
        EmptySpacer.DEFAULT.render(ArgumentContext(), w.applier, w, RememberTracker(), ErrorContext())
        assertEquals(1, w.depth)
    }

    @Test fun tripleOperandOpMovesNodes() {
        val a = NodeApplier()
        a.children.addAll(listOf("a", "b", "c", "d"))
        // The arguments (0, 3, 1) move one node from index 0 so that it lands before the old index
        // 3. For example, a, b, c, d becomes b, c, a, d.
        TripleOperandOp.DEFAULT.execute(OperationArgs(0, 3, 1), a, SlotEditor(a), RememberTracker(), OperationContext())
        assertEquals(listOf("b", "c", "a", "d"), a.children)
    }

    @Test fun defaultSizeRememberedUntilPixelSizeChanges() {
        fun pass(c: Composer, density: Float, n: Int = 0): PixelSizeHolder {
            c.locals[LocalKeys.density] = DensityScale(density)
            var h: PixelSizeHolder? = null
            // The lambda gets the composer as k and stores the holder so that pass can return it.
            // The h!! fails if compose never ran the lambda.
            c.compose(ComposeLambda2 { k, _ -> h = DefaultSizing.rememberDefaultSize(n, k as ComposerApi) })
            return h!!
        }
        val c = Composer()
        val first = pass(c, 1f)
        // Density 1.1 gives back the same holder as density 1, so a small density change keeps the
        // remembered value. Density 2 produces a new holder of size 8.
        assertSame(first, pass(c, 1.1f))
        assertEquals(8, pass(c, 2f).size)
        val d = Composer()
        assertNotSame(pass(d, 1f, 4), pass(d, 1f, 4)) // caller says "different"
    }

    @Test fun recomposeActionRerendersWithFlagAndSlot() {
        val seen = mutableListOf<Any>()
        val slot = ContentSlot { on, k, flags -> seen.addAll(listOf(on, k, flags)) }
        val c = Composer()
        // The flags 6 given to the action arrive at the slot as 7 for both the true and the false
        // variant. The composer passed to invoke is handed through as k.
        RecomposeAction(true, slot, 6, 0).invoke(c, 0)
        RecomposeAction(false, slot, 6, 1).invoke(c, 0)
        assertEquals(listOf(true, c, 7, false, c, 7), seen)
    }

    @Test fun stateAndPolicySurviveParcel() {
        for (policy in listOf(PolicyDefaults.neverEqual, EqualityPolicies.structural, EqualityPolicies.referential)) {
            // Kind 10 turns a PolicyState into a ParcelableMutableState. Each of the three
            // policies must come back as the same instance, not as an equal copy.
            val saved = f(10).invoke(PolicyState(listOf(1), policy)) as ParcelableMutableState
            val p = Parcel.obtain()
            saved.writeToParcel(p, 0)
            // Rewinds the parcel so that the creator reads from the start of what was just
            // written.
            p.setDataPosition(0)
            val back = ParcelableMutableState.CREATOR.createFromParcel(p) as ParcelableMutableState
            assertEquals(listOf(1), back.value)
            assertSame(policy, back.policy)
        }
        val p = Parcel.obtain()
        p.writeValue("x"); p.writeInt(3); p.setDataPosition(0)
        // fromParcel throws IllegalStateException for a parcel holding the value "x" followed by
        // 3. Kind 10 throws IllegalArgumentException for a MutableValue that is not a PolicyState.
        assertThrows(IllegalStateException::class.java) { MutableStateParcelCreator.fromParcel(p, null) }
        assertThrows(IllegalArgumentException::class.java) { f(10).invoke(object : MutableValue { override var value: Any? = 1 }) }
    }

    @Test fun multiActionKinds() {
        val k = KeyframeConfig()
        // Kind 8 sets a 6000 ms config of eight keyframes. They come in pairs at 90, 180, 270 and
        // 360 degrees, and exactly one of them carries an easing, EasingCurves.DEFAULT.
        f(8).invoke(k)
        assertEquals(6000, k.durationMillis)
        assertEquals(listOf(300, 1500, 1800, 3000, 3300, 4500, 4800, 6000), k.keyframes.keys.toList())
        assertEquals(listOf(90f, 90f, 180f, 180f, 270f, 270f, 360f, 360f), k.keyframes.values.map { it.value })
        assertEquals(listOf(EasingCurves.DEFAULT), k.keyframes.values.mapNotNull { it.easing })
        val r = PropertyReceiver()
        f(9).invoke(r)
        assertEquals(mapOf(PropertyKeys.ROLE to RoleKind.ITEM), r.values)
        val m = mapOf("a" to listOf(1))
        assertSame(m, (f(25).invoke(m) as RestoredStateRegistry).restored)
        assertSame(m, f(26).invoke(m))
        // Kind 27 reads four list elements: false and null give null styles, while 5L and 7 both
        // become StyleSpec values. A list of three elements throws IndexOutOfBoundsException.
        assertEquals(LinkStyleSet(null, null, StyleSpec(5), StyleSpec(7)), f(27).invoke(listOf(false, null, 5L, 7)))
        assertThrows(IndexOutOfBoundsException::class.java) { f(27).invoke(listOf(1L, 2L, 3L)) }
        // When the second element is not a list, items is null. When it is a list, it is kept as
        // given.
        assertNull((f(28).invoke(listOf("t", false)) as AnnotatedText).items)
        val text = f(28).invoke(listOf("t", listOf(4))) as AnnotatedText
        assertEquals("t" to listOf(4), text.text to text.items)
        assertEquals(5, (f(99).invoke(5) as DecorationMask).mask)
        // Kind 99 wraps an int as a DecorationMask and throws NullPointerException on null.
        assertThrows(NullPointerException::class.java) { f(99).invoke(null) }
    }

    @Test fun mappingAdapterIdsAndMillis() {
        val snap = MappingAdapter(f(26), 0)
        // In mode 0, each invocation yields a ReadSnapshot with its own id, giving three distinct
        // ids over three calls.
        val ids = (1..3).map { (snap.invoke(InvalidIdSet()) as ReadSnapshot).id }
        assertEquals(3, ids.toSet().size)
        // In mode 1 the result for 1999999 is 1, so the conversion truncates rather than rounding
        // up to 2.
        assertEquals(1L, MappingAdapter(f(26), 1).invoke(1999999L))
    }
}
