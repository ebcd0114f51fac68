/*
 * A modifier element that ties a FocusRequesterNode to one FocusRequester. create builds a node
 * holding the requester, and update moves an existing node over to this element's requester.
 * Equality and hashing follow the requester.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

final class FocusRequesterElement extends ModifierNodeElement {
    public final FocusRequester focusRequester;

    public FocusRequesterElement(FocusRequester focusRequester) {
        this.focusRequester = focusRequester;
    }

    @Override
    public final ModifierNode create() {
        FocusRequesterNode focusRequesterNode = new FocusRequesterNode();
        focusRequesterNode.focusRequester = focusRequester;
        return focusRequesterNode;
    }

    @Override
    public final void update(ModifierNode node) {
        FocusRequesterNode focusRequesterNode = (FocusRequesterNode) node;
        // The node is removed from its old requester's nodes before the field is reassigned; done
        // after, the removal would hit the new requester's set and leave the node listed in the
        // old one.
        focusRequesterNode.focusRequester.nodes.remove(focusRequesterNode);
        focusRequesterNode.focusRequester = focusRequester;
        focusRequester.nodes.add(focusRequesterNode);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FocusRequesterElement)) {
            return false;
        }
        FocusRequesterElement element = (FocusRequesterElement) other;
        if (!Intrinsics.areEqual(focusRequester, element.focusRequester)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return focusRequester.hashCode();
    }

    @Override
    public final String toString() {
        return "FocusRequesterElement(focusRequester=" + focusRequester + ')';
    }
}
