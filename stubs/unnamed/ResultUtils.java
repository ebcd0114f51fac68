// Stand-in for kotlin's Result helpers and compiled-coroutine resume loop: hands on to kotlin.ResultKt.
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class ResultUtils {
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    static Object failure(Throwable t) {
        return ResultKt.createFailure(t);
    }

    // Like a compiled coroutine: the raw result (value or failure) runs each frame and goes on to its completion.
    static void resume(BaseContinuation frame, Object result) {
        while (true) {
            Continuation<Object> next = frame.completion;
            try {
                result = frame.invokeSuspend(result);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return;
            } catch (Throwable t) {
                result = ResultKt.createFailure(t);
            }
            if (!(next instanceof BaseContinuation)) {
                next.resumeWith(result);
                return;
            }
            frame = (BaseContinuation) next;
        }
    }
}
