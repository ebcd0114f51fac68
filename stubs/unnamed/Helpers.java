// Stand-in for compose-ui's float formatting.
package unnamed;

public final class Helpers {
    // One decimal, rounded half up: 1.25f gives "1.3". NaN, infinities and values of 2^23 or more, which hold
    // no decimals, print as they are.
    public static String formatFloat(float value) {
        if (!(Math.abs(value) < 0x1p23f)) return String.valueOf(value);
        return String.valueOf(Math.round(value * 10f) / 10f);
    }
}
