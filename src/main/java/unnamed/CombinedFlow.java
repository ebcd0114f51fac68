/*
 * Builds a collected flow in one of two ways, chosen by mode. Mode 0 combines the upstream with a
 * second flow and passes their values through a three-argument transform wrapped in
 * CombineTransform. Any other mode wraps the collector in a TransformingCollector with extra state
 * and a one-argument transform, then collects the upstream into it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionBase;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.CombineKt;

public final class CombinedFlow implements Flow {
    public final int mode;
    public final Flow upstream;
    /**
     * A second Flow in mode 0, a CollectorState otherwise.
     */
    public final Object extra;
    public final FunctionBase transform;

    public CombinedFlow(Flow upstream, Object extra, FunctionBase transform, int mode) {
        this.mode = mode;
        this.upstream = upstream;
        this.extra = extra;
        this.transform = transform;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        int mode = this.mode;
        Object unit = Unit.INSTANCE;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        FunctionBase transform = this.transform;
        Object extra = this.extra;
        Flow flow = this.upstream;

        switch (mode) {
            case 0: {
                Flow[] flows = new Flow[]{flow, (Flow) extra};
                Object o = CombineKt.combineInternal(collector, flows, SingletonLambdas.ARRAY_FACTORY,
                        new CombineTransform((Function3) transform, null, 3), continuation);
                // COROUTINE_SUSPENDED is passed back unchanged so the caller suspends; any other
                // result becomes Unit.
                return o == suspended ? o : unit;
            }
            default: {
                TransformingCollector flowCollector = new TransformingCollector(collector, (CollectorState) extra,
                        (Function1) transform, 3);
                Object o = flow.collect(flowCollector, continuation);
                return o == suspended ? o : unit;
            }
        }
    }
}
