// Stand-in for kotlinx.coroutines' launch/runBlocking and kotlin's areEqual and Compose's background modifier (areas K and C).
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class DateTimeUtilsKt {
    // launch with null (defaulted) context and start.
    public static LaunchedCoroutine launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
            Function2 block, int mask) {
        LaunchedCoroutine job = new LaunchedCoroutine(CoroutineContextKt.newCoroutineContext(scope,
                context == null ? EmptyCoroutineContext.INSTANCE : context), true);
        job.start(start == null ? CoroutineStart.DEFAULT : start, job, block);
        return job;
    }

    public static Object runBlocking(CoroutineContext context, Function2 block) throws InterruptedException {
        return BuildersKt.runBlocking(context, block);
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    // Compose (area C): a background of this color in this shape, kept as a modifier element.
    public static Modifier background(Modifier modifier, long color, Shape shape) {
        return modifier.with("background", new kotlin.Pair<>(color, shape));
    }
}
