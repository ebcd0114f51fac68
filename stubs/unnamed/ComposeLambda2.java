// Stand-in for Compose's composable lambda type: a function of (composer, changed flags).
package unnamed;

public interface ComposeLambda2 extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
