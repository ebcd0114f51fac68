// Stand-in for kotlin's Result helper and compose-ui's float formatting (area K).
package unnamed;

public final class Helpers {
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    // One decimal, rounded half up: 1.25f gives "1.3".
    public static String formatFloat(float value) {
        return String.valueOf(Math.round(value * 10f) / 10f);
    }
}
