package unnamed;

/**
 * Adds no members beyond BaseFunction.
 */
public interface TypedTransform extends BaseFunction
{
}
