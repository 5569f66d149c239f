/*
 * Keeps a growable list of primitive ints in a public array plus a separate size, and routes the
 * boxed List methods to unboxed getInt and addInt. Every mutator calls ensureIsMutable first, and
 * structural changes bump modCount while set does not. equals and hashCode look only at the first
 * size entries, so spare capacity never affects them.
 */
package dalteza;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class IntArrayList
        extends AbstractIntList
        implements IndexedList<Integer>, IntListSpliterator, RandomAccess {

    private static final int DEFAULT_CAPACITY = 10;

    static {
        new IntArrayList().makeImmutable();
    }

    /**
     * Backing storage whose length is the capacity; only indices below size hold elements.
     */
    public int[] array;


    public int size;

    public IntArrayList() {
        this(new int[DEFAULT_CAPACITY], 0);
    }

    /**
     * The array is kept as given without copying, and size must not exceed its length.
     */
    public IntArrayList(int[] array, int size) {
        this.array = array;
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntArrayList)) {
            // Lists of another type fall back to the inherited element-by-element comparison.
            return super.equals(o);
        }
        IntArrayList other = (IntArrayList) o;
        if (size != other.size) {
            return false;
        }

        int[] arr = other.array;
        for (int i = 0; i < size; i++) {
            if (array[i] != arr[i]) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        for (int i = 0; i < size; i++) {
            // Same formula as java.util.List.hashCode, since an Integer's hash is its value, so
            // this stays consistent with boxed lists that hold the same elements.
            result = (31 * result) + array[i];
        }
        return result;
    }

    @Override
    public IndexedList sliceFrom(int index) {
        // Requires index to be at least size. The result is a new list over a copy of the array of
        // length index, with the same size.
        if (index < size) {
            throw new IllegalArgumentException();
        }
        return new IntArrayList(Arrays.copyOf(array, index), size);
    }

    public int getInt(int index) {
        ensureIndexInRange(index);
        return array[index];
    }

    @Override
    public int size() {
        return size;
    }


    public void addInt(int index, int element) {
        ensureIsMutable();

        // index may equal size, which appends.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }

        if (size < array.length) {

            System.arraycopy(array, index, array, index + 1, size - index);
        } else {

            // Grows by about half plus one: a full array of 10 becomes 16. The one extra slot lets
            // a zero-length array grow to 1.
            int[] newArray = new int[size * 3 / 2 + 1];


            System.arraycopy(array, 0, newArray, 0, index);
            System.arraycopy(array, index, newArray, index + 1, size - index);
            this.array = newArray;
        }

        array[index] = element;
        size++;
        modCount++;
    }

    public void appendInt(int element) {
        addInt(size, element);
    }

    @Override
    public void add(int index, Integer element) {
        addInt(index, element);
    }

    @Override
    public boolean remove(Object element) {
        ensureIsMutable();
        for (int i = 0; i < size; i++) {
            // Only the first element whose boxed value equals the argument is removed.
            if (element.equals(array[i])) {
                System.arraycopy(array, i + 1, array, i, size - i - 1);
                size--;
                modCount++;
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        ensureIsMutable();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }

        // Elements from toIndex onward slide down to fromIndex. With size 5 and range [1,3),
        // elements 3 and 4 move to slots 1 and 2 and size becomes 3.
        System.arraycopy(array, toIndex, array, fromIndex, size - toIndex);
        size -= (toIndex - fromIndex);
        modCount++;
    }

    @Override
    public boolean addAll(Collection<? extends Integer> collection) {
        ensureIsMutable();
        Objects.requireNonNull(collection);


        if (!(collection instanceof IntArrayList)) {
            return super.addAll(collection);
        }

        IntArrayList otherList = (IntArrayList) collection;
        int otherSize = otherList.size;
        if (otherSize == 0) {
            return false;
        }

        int oldSize = size;
        // Checked before adding so that oldSize + otherSize cannot overflow int.
        if (Integer.MAX_VALUE - oldSize < otherSize) {
            throw new OutOfMemoryError();
        }

        int newSize = oldSize + otherSize;
        if (newSize > array.length) {
            // Grows to exactly the combined size, with no spare capacity.
            array = Arrays.copyOf(array, newSize);
        }

        System.arraycopy(otherList.array, 0, array, size, otherList.size);
        size = newSize;
        modCount++;
        return true;
    }

    @Override
    public Integer set(int index, Integer element) {
        int value = element;
        ensureIsMutable();
        ensureIndexInRange(index);

        int previous = array[index];
        array[index] = value;
        return previous;
    }

    @Override
    public Integer remove(int index) {
        ensureIsMutable();
        ensureIndexInRange(index);

        int value = array[index];
        // Removing the last element needs no shift; only size drops.
        if (index < size - 1) {

            System.arraycopy(array, index + 1, array, index, size - index - 1);
        }

        size--;
        modCount++;
        return value;
    }

    public void ensureIndexInRange(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }
    }

    public String outOfBoundsMessage(int index) {
        return "Index:" + index + ", Size:" + size;
    }

    @Override
    public Integer get(int index) {
        return getInt(index);
    }
}
