/*
 * An array-backed list whose size is tracked apart from the array's length. Each mutating method
 * calls ensureMutable before changing anything, and the shared EMPTY instance has makeImmutable
 * applied once when the class loads. When full, the array grows to size*3/2+1.
 */
package dalteza;

import java.util.Arrays;
import java.util.RandomAccess;

public final class ImmutableArrayList<E> extends AbstractMutableList<E> implements RandomAccess {
    /**
     * One instance serves every element type through the unchecked cast in getEmpty.
     */
    public static final ImmutableArrayList<Object> EMPTY = new ImmutableArrayList<Object>(new Object[0], 0);
    static {
        EMPTY.makeImmutable();
    }
    public E[] elements;
    public int size;

    /**
     * Keeps the given array by reference; size must not exceed elements.length.
     */
    public ImmutableArrayList(E[] elements, int size){
        this.elements = (E[])elements;
        this.size = size;
    }
    public static <E> ImmutableArrayList<E> getEmpty() {
        return (ImmutableArrayList<E>) EMPTY;
    }
    @Override
    public final IndexedList sliceFrom(int capacity) {
        // capacity must be at least size. For example, size 3 with sliceFrom(10) gives a copy with
        // a 10-slot array and size 3, and the copy is not made immutable here.
        if (capacity < this.size) {
            throw new IllegalArgumentException();
        } else {
            return (IndexedList)(new ImmutableArrayList((E[])Arrays.copyOf(this.elements, capacity), this.size));
        }
    }

    @Override
    public final boolean add(E element) {
        this.ensureMutable();
        int i = this.size;
        int length = this.elements.length;
        if (i == length) {
            // For example, size 4 grows to 4*3/2+1 = 7 slots, and an empty zero-length array grows
            // to 1 slot.
            this.elements = Arrays.copyOf(this.elements, (this.size * 3 / 2) + 1);
        }

        this.elements[this.size++] = element;
        ++this.modCount;
        return true;
    }

    public final void checkIndex(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(this.outOfBoundsMessage(index));
        }
    }

    @Override
    public final E get(int index) {
        this.checkIndex(index);
        return this.elements[index];
    }

    public final String outOfBoundsMessage(int index) {
        int currentSize = this.size;
        StringBuilder builder = new StringBuilder(35);
        // For example, index 5 on a list of 3 gives "Index:5, Size:3".
        builder.append("Index:").append(index).append(", Size:").append(currentSize);
        return builder.toString();
    }

    @Override
    public final E remove(int index) {
        this.ensureMutable();
        this.checkIndex(index);
        Object value = this.elements[index];
        if (index < this.size - 1) {
            // Shifts the later elements one slot left over the removed one.
            System.arraycopy(this.elements, index + 1, this.elements, index, this.size - index - 1);
        }

        --this.size;
        ++this.modCount;
        return (E)value;
    }

    @Override
    public final E set(int index, E element) {
        this.ensureMutable();
        this.checkIndex(index);
        Object originalValue = this.elements[index];
        this.elements[index] = element;
        ++this.modCount;
        return (E)originalValue;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final void add(int index, E element) {
        this.ensureMutable();
        // index == size is allowed and appends at the end.
        if (index >= 0 && index <= this.size) {
            if (this.size < this.elements.length) {
                System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
            } else {
                // When the array is full, the elements are copied into a larger array in two
                // pieces, leaving a gap at index.
                Object[] newElements= new Object[(this.size * 3 / 2) + 1];
                System.arraycopy(this.elements, 0, newElements, 0, index);
                System.arraycopy(this.elements, index, newElements, index + 1, this.size - index);
                this.elements = (E[])newElements;
            }

            this.elements[index] = element;
            ++this.size;
            ++this.modCount;
        } else {
            throw new IndexOutOfBoundsException(this.outOfBoundsMessage(index));
        }
    }
}
