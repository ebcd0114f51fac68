// Stand-in for kotlinx.coroutines' channel receive in compiled form: hands on to a real Channel.
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.Channel;

public class ChannelCore {
    public final Channel<Object> channel;

    public ChannelCore(Channel<Object> channel) {
        this.channel = channel;
    }

    // The received value, or COROUTINE_SUSPENDED; a resumed frame (label sign bit set) returns its result.
    public Object receiveResult(Object segment, int index, long r, Continuation cont) {
        SuspendingContinuation frame = null;
        if (cont instanceof SuspendingContinuation && (((SuspendingContinuation) cont).label & Integer.MIN_VALUE) != 0) {
            frame = (SuspendingContinuation) cont;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendingContinuation(this, cont);
        }
        ResultKt.throwOnFailure(frame.result);
        if (frame.label == 1) return frame.result;
        frame.label = 1;
        return channel.receive(frame);
    }
}
