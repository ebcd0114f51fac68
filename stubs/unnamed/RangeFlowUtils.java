// Stand-in for Compose's text range.
package unnamed;

public final class RangeFlowUtils {
    // A text range packed in a long: start in the high and end in the low 32 bits.
    public static long textRange(int start, int end) {
        return ((long) start << 32) | (end & 0xffffffffL);
    }
}
