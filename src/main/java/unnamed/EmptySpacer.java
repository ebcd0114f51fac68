/*
 * A size modifier whose render only ends the writer's current group; DEFAULT is the shared
 * instance built with 0, 0 and 3.
 */
package unnamed;

public final class EmptySpacer extends SizeModifier {
    public static final EmptySpacer DEFAULT = new EmptySpacer(0, 0, 3);

    @Override
    public final void render(ArgumentContext context, NodeApplier applier, SlotWriter writer,
            RememberTracker tracker, ErrorContext errorContext) {
        writer.endGroup();
    }

    public EmptySpacer(int first, int second, int third) {
        super(first, second, third);
    }
}
