/*
 * Two-argument compose lambda that re-runs one of two renderers with the captured
 * enableProperties, tooltipAnchor and flags, taking the composer from the first argument.
 */
package unnamed;

import kotlin.Unit;

public final class RecomposeAction implements ComposeLambda2 {
    public final int kind;
    public final boolean enableProperties;
    public final ContentSlot tooltipAnchor;
    public final int changedFlags;

    public RecomposeAction(final boolean enableProperties, final ContentSlot tooltipAnchor, final int changedFlags, final int kind) {
        this.kind = kind;
        this.enableProperties = enableProperties;
        this.tooltipAnchor = tooltipAnchor;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // kind 0 goes to AnchoredContent.render; any other value goes to
        // CoroutineUtilsKt.renderContent.
        switch (this.kind) {
            default: {
                // The captured changedFlags are OR-ed with 0x1 and passed through
                // ChangedFlags.update before the call.
                CoroutineUtilsKt.renderContent(this.enableProperties, this.tooltipAnchor, (ComposerApi)o, ChangedFlags.update(this.changedFlags | 0x1));
                return Unit.INSTANCE;
            }
            case 0: {
                AnchoredContent.render(this.enableProperties, this.tooltipAnchor, (ComposerApi)o, ChangedFlags.update(this.changedFlags | 0x1));
                return Unit.INSTANCE;
            }
        }
    }
}
