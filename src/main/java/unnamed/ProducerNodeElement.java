/*
 * Node element that creates a ProducerNode holding the handler and, on update, gives a new handler
 * to an existing node.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

final class ProducerNodeElement extends NodeElementBase
{
    public final Function1 handler;
    
    public ProducerNodeElement(final Function1 handler) {
        this.handler = handler;
    }
    
    @Override
    public final boolean equals(final Object o) {
        // Equality is by handler identity, and hashCode uses the same handler, so equal elements
        // hash alike.
        return this == o || (o instanceof ProducerNodeElement && this.handler == ((ProducerNodeElement)o).handler);
    }
    
    @Override
    public final NodeBase create() {
        return new ProducerNode(this.handler);
    }
    
    @Override
    public final int hashCode() {
        return this.handler.hashCode();
    }
    
    @Override
    public final void update(final NodeBase modifierNode) {
        final ProducerNode producerNode = (ProducerNode)modifierNode;
        producerNode.handler = this.handler;
        // Only an attached node pushes the handler to its coordinator's layer block; a detached
        // node just stores it.
        if (producerNode.node.isAttached) {
            final LayoutCoordinator coordinator = NodeChains.requireCoordinator(producerNode, 2).coordinator;
            if (coordinator != null) {
                coordinator.setLayerBlock(this.handler, true);
            }
        }
    }
}
