// Stand-in for running a block in a scope's context (area K, hands on to withContext) and Compose's selected text (area C).
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

public final class ScopeTextUtils {
    public static Object runInScope(CoroutineContext context, Function2 block, Continuation cont) {
        return BuildersKt.withContext(context, block, cont);
    }

    // The selected part of the value's text (its items are not carried over).
    public static AnnotatedText selectedText(SelectionManager.Value value) {
        int start = RangeUtils.start(value.selection), end = RangeUtils.end(value.selection);
        return new AnnotatedText(null, value.text.text.substring(Math.min(start, end), Math.max(start, end)));
    }
}
