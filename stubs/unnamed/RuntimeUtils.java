// Stand-in for kotlin-stdlib's closeFinally and kotlinx's job-state unboxing (area K): hands on to them.
package unnamed;

public final class RuntimeUtils {
    public static void closeFinally(java.io.Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    public static Object unboxState(Object state) {
        return kotlinx.coroutines.JobSupportKt.unboxState(state);
    }
}
