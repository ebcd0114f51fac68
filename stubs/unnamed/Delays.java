// Stand-in for kotlinx.coroutines' delay (area K): hands on to it.
package unnamed;

public final class Delays {
    public static Object delay(long millis, kotlin.coroutines.Continuation cont) {
        return kotlinx.coroutines.DelayKt.delay(millis, cont);
    }
}
