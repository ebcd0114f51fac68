package unnamed;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Array-backed min-heap with the children of i at 2i+1 and 2i+2. Each node's index field must
 * always match its slot, so swap updates both.
 */
public class BinaryHeap {
    public static final AtomicIntegerFieldUpdater SIZE_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(BinaryHeap.class, "size");
    // Accessed only through SIZE_UPDATER, which looks the field up by name
    private volatile int size;

    public HeapNode[] elements;

    public final void add(HeapNode node) {
        // Requires this to be a NodeHeap; any other subclass fails this cast.
        node.setHost((NodeHeap) this);
        HeapNode[] elements = this.elements;
        AtomicIntegerFieldUpdater updater = SIZE_UPDATER;
        if (elements == null) {
            // The first add allocates 4 slots. After that the capacity doubles when full: 4, 8,
            // 16.
            elements = new HeapNode[4];
            this.elements = elements;
        } else if (updater.get(this) >= elements.length) {
            elements = Arrays.copyOf(elements, updater.get(this) * 2);
            this.elements = elements;
        }
        int i = updater.get(this);
        updater.set(this, i + 1);
        elements[i] = node;
        node.index = i;
        siftUp(i);
    }

    public final HeapNode removeAt(int index) {
        HeapNode[] elements = this.elements;
        // Throws if nothing was ever added, because elements is still null.
        elements.getClass();
        AtomicIntegerFieldUpdater updater = SIZE_UPDATER;
        // Size drops first, so the size value now names the last slot. After the swap the removed
        // node ends up there.
        updater.set(this, updater.get(this) - 1);
        if (index < updater.get(this)) { // make sure node to remove wasn't the last one
            swap(index, updater.get(this)); // replace removed node with last leaf
            // The parent of slot i is (i - 1) / 2. For example, slots 3 and 4 both give 1.
            int parent = (index - 1) / 2;
            if (index > 0 && elements[index].compareTo(elements[parent]) < 0) {
                // if the new node is "lighter" than its parent -> sift up
                swap(index, parent);
                siftUp(parent);
            } else {
                // sift down
                while (true) {
                    int left = 2 * index + 1;
                    if (left < updater.get(this)) {
                        int right = left + 1;
                        HeapNode[] array = this.elements;
                        array.getClass();
                        if (right < updater.get(this) && array[right].compareTo(array[left]) < 0) {
                            left = right; // choose the lightest child to compare with
                        }
                        if (array[index].compareTo(array[left]) > 0) {
                            // if our node is "heavier" than son's -> swap and carry on
                            swap(index, left);
                            index = left;
                            continue; // carry on sifting down
                        }
                    }
                    break; // fine where we wound up -- we're done
                }
            }
        }

        // The removed node is detached and its slot nulled, so the array does not keep it. Index
        // -1 marks it as out of the heap.
        HeapNode node = elements[updater.get(this)];
        node.setHost(null);
        node.index = -1;
        elements[updater.get(this)] = null;
        return node;
    }

    public final void siftUp(int j) {
        while (j > 0) {
            HeapNode[] array = this.elements;
            array.getClass();
            int parent = (j - 1) / 2;

            // Stops on ties, so equal keys are never swapped upward.
            if (array[parent].compareTo(array[j]) <= 0) break;

            swap(j, parent);
            j = parent;
        }
    }

    public final void swap(int i, int j) {
        HeapNode[] array = this.elements;
        array.getClass();
        HeapNode node = array[j];
        HeapNode node2 = array[i];
        array[i] = node;
        array[j] = node2;
        node.index = i;
        node2.index = j;
    }
}
