/*
 * Contract for turning a slice of a byte array into new bytes.
 */
package dalteza;

public interface ByteTransformer {
	public byte[] transform(byte[] src, int offset, int length);
}
