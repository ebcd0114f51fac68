// Stand-in for Compose's selected text.
package unnamed;

public final class ScopeTextUtils {
    // The selected part of the value's text (its items are not carried over).
    public static AnnotatedText selectedText(SelectionManager.Value value) {
        int start = RangeUtils.start(value.selection), end = RangeUtils.end(value.selection);
        return new AnnotatedText(null, value.text.text.substring(Math.min(start, end), Math.max(start, end)));
    }
}
