/*
 * Packs two floats into one long, x in the high 32 bits and y in the low 32. Static helpers
 * unpack, compute and repack, and a wrapper's equality, hash and text follow the raw bits.
 */
package unnamed;

public final class Offset {
    public final long packedValue;

    /**
     * Bit 1 of mask keeps x from packed, else x is 0; bit 2 keeps y, else y becomes defaultValue.
     * With mask 1, x is kept and y is replaced.
     */
    public static long create$default(long packed, float defaultValue, int mask) {
        float x = (mask & 1) != 0 ? Float.intBitsToFloat((int) (packed >> 32)) : 0f;
        float y = (mask & 2) != 0 ? Float.intBitsToFloat((int) (packed & 0xffffffffL)) : defaultValue;
        // Masking y to 32 bits stops a negative y's sign extension from overwriting x in the high
        // half.
        return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xffffffffL);
    }

    /**
     * Compares raw bits, so 0f and -0f differ while matching NaN bit patterns are equal.
     */
    public static final boolean isSame(long a, long b) {
        return a == b;
    }

    public static final float getDistance(long packed) {
        float x = Float.intBitsToFloat((int) (packed >> 32));
        float y = Float.intBitsToFloat((int) (packed & 0xffffffffL));
        // Euclidean length; an offset of 3 and 4 gives 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    public static final long minus(long a, long b) {
        float ax = Float.intBitsToFloat((int) (a >> 32));
        float ay = Float.intBitsToFloat((int) (a & 0xffffffffL));
        float bx = Float.intBitsToFloat((int) (b >> 32));
        float by = Float.intBitsToFloat((int) (b & 0xffffffffL));
        float diffX = ax - bx;
        float diffY = ay - by;
        return ((long) Float.floatToRawIntBits(diffX) << 32) | (Float.floatToRawIntBits(diffY) & 0xffffffffL);
    }

    public static final long plus(long a, long b) {
        float ax = Float.intBitsToFloat((int) (a >> 32));
        float ay = Float.intBitsToFloat((int) (a & 0xffffffffL));
        float bx = Float.intBitsToFloat((int) (b >> 32));
        float by = Float.intBitsToFloat((int) (b & 0xffffffffL));
        float sumX = ax + bx;
        float sumY = ay + by;
        return ((long) Float.floatToRawIntBits(sumX) << 32) | (Float.floatToRawIntBits(sumY) & 0xffffffffL);
    }

    /**
     * Multiplies both components by scale; scale 2 turns 3 and 4 into 6 and 8.
     */
    public static final long times(float scale, long offset) {
        float x = Float.intBitsToFloat((int) (offset >> 32));
        float y = Float.intBitsToFloat((int) (offset & 0xffffffffL));
        float scaledX = x * scale;
        float scaledY = y * scale;
        return ((long) Float.floatToRawIntBits(scaledX) << 32) | (Float.floatToRawIntBits(scaledY) & 0xffffffffL);
    }

    public static String describe(long packed) {
        // Sign bits are masked off; both halves holding the NaN pattern marks an unspecified offset
        if ((0x7fffffff7fffffffL & packed) != 9205357640488583168L) {
            return "Offset(" + Helpers.formatFloat(Float.intBitsToFloat((int) (packed >> 32))) + ", "
                    + Helpers.formatFloat(Float.intBitsToFloat((int) (packed & 0xffffffffL))) + ")";
        } else {
            return "Offset.Unspecified";
        }
    }

    public Offset(long v) {
        this.packedValue = v;
    }

    @Override
    public final boolean equals(Object other) {
        // Equal only for identical packed bits, matching isSame.
        if (other instanceof Offset) {
            return this.packedValue == ((Offset) other).packedValue;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    @Override
    public final String toString() {
        return describe(this.packedValue);
    }
}
