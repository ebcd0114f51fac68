package unnamed;

/**
 * Adds no members beyond Function.
 */
public interface TypedTransform extends kotlin.Function
{
}
