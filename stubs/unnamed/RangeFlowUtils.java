// Stand-in for kotlinx.coroutines' Flow.first (area K), hands on to it, and Compose's text range (area C).
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class RangeFlowUtils {
    public static Object first(Flow flow, Continuation cont) {
        return FlowKt.first(flow, cont);
    }

    // A text range packed in a long: start in the high and end in the low 32 bits.
    public static long textRange(int start, int end) {
        return ((long) start << 32) | (end & 0xffffffffL);
    }
}
