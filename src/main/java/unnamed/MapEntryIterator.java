/*
 * Iterates a flat items array of alternating keys and values and turns each pair into a MapEntry
 * tied to owner.
 */
package unnamed;

public final class MapEntryIterator extends PairIteratorBase
{
    public final EntryOwner owner;
    
    public MapEntryIterator(final EntryOwner owner) {
        this.owner = owner;
    }
    
    @Override
    public final Object next() {
        final int index = this.index;
        // Steps by two: index 4 yields key items[4] and value items[5], then moves to 6.
        this.index = index + 2;
        final Object[] items = this.items;
        return new MapEntry(this.owner, items[index], items[index + 1]);
    }
}
