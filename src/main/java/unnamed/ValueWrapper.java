/*
 * Holder for one WrappedValue; equality and hashing both defer to that value.
 */
package unnamed;

public final class ValueWrapper extends ValueHolderBase
{
    public final WrappedValue value;
    
    public ValueWrapper(final WrappedValue value) {
        this.value = value;
    }
    
    @Override
    public final boolean equals(final Object o) {
        // A null value makes equals and hashCode throw NullPointerException.
        return this == o || (o instanceof ValueWrapper && this.value.equals(((ValueWrapper)o).value));
    }
    
    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
    
    @Override
    public final WrappedValue getValue() {
        return this.value;
    }
}
