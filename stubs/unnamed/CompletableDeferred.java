// Stand-in for kotlinx's CompletableDeferred whose job state its caller reads: wraps the real one.
package unnamed;

import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.JobSupport;

public final class CompletableDeferred {
    public final kotlinx.coroutines.CompletableDeferred<Object> real = CompletableDeferredKt.CompletableDeferred(null);

    public Object getState() {
        return ((JobSupport) real).getState$kotlinx_coroutines_core();
    }
}
