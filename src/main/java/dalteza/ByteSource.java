/*
 * Marker interface that adds nothing beyond BytesContract.
 */
package dalteza;

public interface ByteSource extends BytesContract {
}
