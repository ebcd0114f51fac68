/*
 * A composable body that draws one clock label per entry of items around the face. When the
 * selection is 0 in 24-hour mode, it also adds a highlighted inner circle filled with
 * InnerCircleContent.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IconRowContent implements ComposeLambda2 {
    public final IntList items;
    public final ClockOptions options;
    public final boolean showLabels;

    public IconRowContent(IntList items, ClockOptions options, boolean showLabels) {
        this.items = items;
        this.options = options;
        this.showLabels = showLabels;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changedFlags = ((Number) p2).intValue();

        // Runs the body unless the change flags allow skipping; otherwise skipToGroupEnd keeps the
        // previous output.
        if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
            composer.startReplaceGroup(1866272144);
            IntList items = this.items;
            int count = items.size;
            EmptyModifier modifier = EmptyModifier.INSTANCE;
            ClockOptions options = this.options;

            for (int i = 0; i < count; i++) {
                // In 24-hour mode with a selection other than 1, values are shown modulo 12, so 13
                // shows as 1 and 12 as 0; otherwise each value shows unchanged.
                int value = options.state.is24Hour() && options.state.getSelection() != 1
                        ? items.get(i) % 12
                        : items.get(i);

                // The semantics lambda is remembered per slot and rebuilt only when the index
                // changed or nothing is stored yet.
                boolean indexChanged = composer.changed(i);
                Object semanticsBlock = composer.rememberedValue();
                if (indexChanged || semanticsBlock == ComposerSentinel.EMPTY) {
                    semanticsBlock = new IndexedLambda(i, 6);
                    composer.updateRememberedValue(semanticsBlock);
                }
                ClockFace.clockText(SemanticsModifiers.semantics(modifier, false, (Function1) semanticsBlock), options,
                        value, showLabels, composer, 0);
            }

            composer.endReplaceGroup(false);
            if (options.state.getSelection() == 0 && options.state.is24Hour()) {
                composer.startReplaceGroup(2020585964);
                Modifier innerModifier = ModifierChains.then(
                        LayoutModifiers.layoutId(modifier, ClockLayoutId.InnerCircle), LayoutModifiers.baseSize);
                Shape shape = Shapes.CIRCLE;
                ClockFace.circularLayout(DateTimeUtilsKt.background(innerModifier, ColorPalette.highlight, shape),
                        ClockFace.radius,
                        ComposableLambdas.rememberComposableLambda(-1385767514,
                                new InnerCircleContent(options, showLabels), composer),
                        composer, 432);
                composer.endReplaceGroup(false);
            } else {
                // An empty group keeps the group structure matching across recompositions when no
                // inner circle is drawn.
                composer.startReplaceGroup(2021505641);
                composer.endReplaceGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
