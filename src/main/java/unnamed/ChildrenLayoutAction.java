/*
 * Placement callback for a flow-style layout: given a PlaceScope, it walks the measured placeables
 * in order and passes each one to FlowPlacement.placeItem, together with the measurable at the
 * same index, the scope's layout direction, both paddings and the spacing. The paddings are read
 * from shared Ref.IntRef holders when the callback runs, so values written into them after
 * construction are the ones used.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ChildrenLayoutAction implements Function1
{
    public final PlaceableItem[] placeables;
    public final List<MeasurableItem> measurables;
    public final MeasureContext measureScope;
    public final Ref.IntRef horizontalPadding;
    public final Ref.IntRef verticalPadding;
    public final SpacingValue spaceSizeInPx;
    
    public ChildrenLayoutAction(final PlaceableItem[] placeables, final List<MeasurableItem> measurables, final MeasureContext measureScope, final Ref.IntRef horizontalPadding, final Ref.IntRef verticalPadding, final SpacingValue spaceSizeInPx) {
        this.placeables = placeables;
        this.measurables = measurables;
        this.measureScope = measureScope;
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
        this.spaceSizeInPx = spaceSizeInPx;
    }
    
    @Override
    public final Object invoke(final Object o) {
        final PlaceScope scope = (PlaceScope)o;
        int i = 0;
        for (final PlaceableItem placeable : this.placeables) {
            // Throws NullPointerException on a null array element before anything is placed.
            placeable.getClass();
            // measurables needs at least placeables.length entries, or get(i) throws.
            FlowPlacement.placeItem(scope, placeable, this.measurables.get(i), this.measureScope.getLayoutDirection(), this.horizontalPadding.element, this.verticalPadding.element, this.spaceSizeInPx.value);
            i++;
        }
        return Unit.INSTANCE;
    }
}
