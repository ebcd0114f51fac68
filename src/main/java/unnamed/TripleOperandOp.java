/*
 * Operation whose shared DEFAULT instance declares three int arguments and no objects; execute
 * reads ints 0, 1 and 2 and passes them in that order to applier.move.
 */
package unnamed;

public final class TripleOperandOp extends SizeModifier
{
    public static final TripleOperandOp DEFAULT;
    
    static {
        DEFAULT = new TripleOperandOp(3, 0, 2);
    }
    
    public TripleOperandOp(final int ints, final int objects, final int flags) {
        super(ints, objects, flags);
    }
    
    @Override
    public final void execute(final OperationArgs args, final NodeApplier applier, final SlotEditor slots, final RememberTracker rememberTracker, final OperationContext context) {
        applier.move(args.getInt(0), args.getInt(1), args.getInt(2));
    }
}
