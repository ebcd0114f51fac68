// Stand-in for Compose's background modifier.
package unnamed;

public final class DateTimeUtilsKt {
    // A background of this color in this shape, kept as a modifier element.
    public static Modifier background(Modifier modifier, long color, Shape shape) {
        return modifier.with("background", new kotlin.Pair<>(color, shape));
    }
}
