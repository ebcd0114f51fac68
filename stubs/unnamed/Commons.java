// Stand-in for kotlinx.coroutines' flow combining internals (area K): hands on to the real combineInternal.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.CombineKt;

public final class Commons {
    // Preference key under which SettingsRepository stores the SettingValue's name.
    public static final PreferenceKey<String> SETTING_KEY = new PreferenceKey<>("setting");

    public static Object combineInternal(Continuation cont, FlowCollector collector, Function0 arrayFactory,
            Function3 transform, Flow[] flows) {
        return CombineKt.combineInternal(collector, flows, arrayFactory, transform, cont);
    }
}
