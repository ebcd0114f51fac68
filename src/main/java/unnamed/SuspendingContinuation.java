/*
 * Continuation frame for a ChannelCore.receiveResult call: when resumed, it stores the result and
 * calls receiveResult again, passing itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SuspendingContinuation extends BaseContinuation
{
    public Object result;
    public int label;
    public final ChannelCore owner;
    
    public SuspendingContinuation(final ChannelCore owner, final Continuation suspendContinuation) {
        super(suspendContinuation);
        this.owner = owner;
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Sets the sign bit of label and keeps its lower bits.
        this.label |= Integer.MIN_VALUE;
        final Object j = this.owner.receiveResult(null, 0, 0L, this);
        // A suspension marker is passed up unchanged; any other value comes back wrapped in a
        // ResultBox.
        if (j == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return j;
        }
        return new ResultBox(j);
    }
}
