/*
 * Holds a default size of 200 and a composable helper that remembers a PixelSizeHolder for a size
 * of 4 rounded to pixels with the current density.
 */
package unnamed;

public abstract class DefaultSizing
{
    public static final float DefaultSize;
    
    static {
        LayoutRules.packFloats(16.0f, 8.0f);
        DefaultSize = 200.0f;
    }
    
    public static PixelSizeHolder rememberDefaultSize(final int n, final ComposerApi composer) {
        final RuleSet rules = SliderRules.defaults;
        final int size = ((DensityScale)composer.consume(LocalKeys.density)).roundToPx(4.0f);
        // Recreate the remembered value when the size or the caller's flags changed.
        final boolean changed = composer.changed(size) | ((n & 0xE ^ 0x6) > 4 && composer.changed(1) || (n & 0x6) == 0x4);
        Object remembered = composer.rememberedValue();
        // A new holder is built on first composition (the EMPTY marker) or after a change, then
        // stored so later recompositions get the same instance back.
        if (changed || remembered == RememberMarkers.EMPTY) {
            remembered = new PixelSizeHolder(size);
            composer.updateRememberedValue(remembered);
        }
        return (PixelSizeHolder)remembered;
    }
}
