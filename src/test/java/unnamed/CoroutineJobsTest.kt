/*
 * Tests cover coroutine plumbing. This includes a binary min-heap of timed nodes that tracks each
 * node's position, a flow combinator with two modes, and a channel receive resumed by a frame. A
 * job slot cancels its predecessor, and BackupReader kinds either compare versions or run a block
 * on the scope's event loop. Suspending cases run inside runBlocking, so launched coroutines share
 * its thread.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionBase
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import org.junit.Assert.*
import org.junit.Test

class CoroutineJobsTest {
    @Test fun heapKeepsOrderAndIndexes() {
        val heap = NodeHeap()
        val nodes = longArrayOf(1, 10, 2, 11, 12, 3).map { HeapNode(it) }
        nodes.forEach(heap::add)
        // Each element's index must equal its position and its host must be the heap. No parent at
        // (i - 1) / 2 may be later than its child, and the root is compared with itself.
        fun check(size: Int) = (0 until size).forEach { i ->
            val e = heap.elements
            assertEquals(i, e[i].index)
            assertSame(heap, e[i].host)
            assertTrue(e[(i - 1).coerceAtLeast(0) / 2].time <= e[i].time)
        }
        check(6)
        // Inserting 1, 10, 2, 11, 12, 3 puts 11 at index 3. Removing it moves 3 there, and 3 then
        // swaps with its parent 10, giving 1, 3, 2, 10, 12.
        val removed = heap.removeAt(nodes[3].index) // the last leaf (3) moves up
        assertEquals(11L, removed.time)
        assertEquals(-1, removed.index)
        // A removed node drops its index to -1 and its host to null.
        assertNull(removed.host)
        check(5)
        // When the root 1 is removed, 12 moves to the top and swaps with the smaller child 2,
        // giving 2, 3, 12, 10.
        assertEquals(1L, heap.removeAt(0).time) // the last leaf moves down
        check(4)
    }

    @Test fun combinedFlowModes() = runBlocking {
        val sum: suspend (Any?, Any?) -> Any? = { a, b -> (a as Int) + (b as Int) }
        // Mode 0 pairs one value from each flow: 1 + 10 = 11.
        assertEquals(listOf(11), CombinedFlow(flowOf(1), flowOf(10), sum as FunctionBase<*>, 0).toList())
        val state = CollectorState()
        val times10 = @JvmSerializableLambda { x: Any? -> (x as Int) * 10 }
        // Mode 1 maps each value and leaves 2 in the collector state after two values.
        assertEquals(listOf(10, 20), CombinedFlow(flowOf(1, 2), state, times10 as FunctionBase<*>, 1).toList())
        assertEquals(2, state.value)
    }

    @Test fun channelReceiveResumesFrame() = runBlocking {
        val core = ChannelCore(Channel())
        launch { core.channel.send(5) }
        val result = core.receiveResult(null, 0, 0L) // the frame resumes this call with the boxed value
        assertEquals(5, (result as ResultBox).holder)
    }

    @Test fun pendingJobAlwaysFails() {
        val job = PendingJob(1, null)
        // Every call throws NullPointerException, and the second call throws the same way.
        repeat(2) { assertThrows(NullPointerException::class.java) { job.invoke(null) } }
    }

    @Test fun jobSlotHandsPreviousJobToNewOne() = runBlocking {
        val old = launch { awaitCancellation() }
        val seen = mutableListOf<Boolean>()
        val slot = JobSlot { seen += old.isCompleted }
        slot.current.set(old)
        // Kind 1 returns true and installs a new job, which has to cancel the old one and see it
        // completed before its callback runs.
        assertEquals(true, BackupReader(slot, null, 1).invoke(this, null))
        (slot.current.get() as Job).join()
        assertTrue(old.isCancelled)
        assertEquals(listOf(true), seen)
    }

    @Test fun versionComparison() {
        // Kind 2 is true when the source version is not above the argument's. A marker without a
        // number gives false.
        fun notAbove(source: VersionMarker, arg: VersionMarker) = BackupReader(arg, null, 2).invoke(source, null)
        assertEquals(true, notAbove(NumberedVersion(2), NumberedVersion(2)))
        assertEquals(false, notAbove(NumberedVersion(3), NumberedVersion(2)))
        assertEquals(false, notAbove(object : VersionMarker {}, NumberedVersion(2)))
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun blockRunsOnScopeEventLoop() = runBlocking {
        // Kind 3 returns the block's value whether it finishes at once or after a delay. Errors
        // thrown before or after suspending both reach the caller with their message.
        fun onLoop(body: suspend () -> Any?) = BackupReader(object : ComposeLambda2 {
            override fun invoke(scope: Any?, cont: Any?) = body.startCoroutineUninterceptedOrReturn(cont as Continuation<Any?>)
        }, null, 3).invoke(this, null)
        assertEquals(1, onLoop { 1 })
        assertEquals(2, onLoop { delay(5); 2 })
        assertEquals("now", assertThrows(IllegalStateException::class.java) { onLoop { error("now") } }.message)
        assertEquals("later", assertThrows(IllegalStateException::class.java) { onLoop { yield(); error("later") } }.message)
    }

    @Test(expected = AbortSignal::class)
    fun kind24Aborts() {
        MultiActionFunction(24).invoke(null)
    }
}
