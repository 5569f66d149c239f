/*
 * Appends a value into a backing array, replacing the array with a larger copy when it is full.
 * Callers track the logical size themselves and must keep the returned array.
 */
package dalteza;

import java.lang.reflect.Array;

public final class ArrayUtils2 {

    public static <T> T[] appendElement(T[] array, int currentSize, T element) {
        T[] newArray;
        if (currentSize + 1 > array.length) {
            newArray = (T[]) Array.newInstance(array.getClass().getComponentType(), growSize(currentSize));
            System.arraycopy(array, 0, newArray, 0, currentSize);
            array = newArray;
        }
        array[currentSize] = element;
        return array;
    }

    public static int[] appendInt(int[] cur, int curLen, int val) {
        int[] ret;
        if (curLen + 1 > cur.length) {
            ret = new int[growSize(curLen)];
            System.arraycopy(cur, 0, ret, 0, curLen);
            cur = ret;
        }
        cur[curLen] = val;
        return cur;
    }

    public static int growSize(int currentSize) {
        // Small arrays jump straight to 8 slots. For example, growSize(3) is 8 and growSize(10) is
        // 20.
        return currentSize <= 4 ? 8 : currentSize * 2;
    }
}
