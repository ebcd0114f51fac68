/*
 * Function1 whose kind chooses one of two wrappers around producePayload. Kind 0 builds a
 * ReadSnapshot with a fresh id; any other kind converts a nanosecond count before calling
 * producePayload.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class MappingAdapter implements Function1 {
    public final int kind;
    public final Function1 producePayload;

    public MappingAdapter(final Function1 lambda, final int kind) {
        this.kind = kind;
        this.producePayload = lambda;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            case 0: {
                final InvalidIdSet invalid = (InvalidIdSet) o;
                long id;
                synchronized (SnapshotIds.lock) {
                    // Reading and bumping nextId under the shared lock gives concurrent callers
                    // distinct ids; the value before the increment is the one used.
                    id = SnapshotIds.nextId++;
                }
                return new ReadSnapshot(id, invalid, this.producePayload);
            }
            default: {
                // Nanoseconds to milliseconds.
                final long longValue = ((Number) o).longValue();
                // Integer division truncates, so 2,999,999 ns becomes 2 ms.
                return this.producePayload.invoke(longValue / 1000000L);
            }
        }
    }
}
