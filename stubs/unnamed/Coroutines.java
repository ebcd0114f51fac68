// Stand-in for kotlinx.coroutines' launch and withContext (area K): hands on to them.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class Coroutines {
    public static LaunchedCoroutine launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
            Function2 block, int mask) {
        return DateTimeUtilsKt.launch(scope, context, start, block, mask);
    }

    public static Object withContext(CoroutineContext context, Function2 block, Continuation cont) {
        return BuildersKt.withContext(context, block, cont);
    }
}
